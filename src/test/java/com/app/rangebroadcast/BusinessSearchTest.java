package com.app.rangebroadcast;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rangebroadcast.activity.FilterActivity;
import com.app.rangebroadcast.activity.SearchBusinessActivity;
import com.app.rangebroadcast.net.AppAPIInterface;
import com.app.rangebroadcast.net.AppApi;
import com.app.rangebroadcast.util.Prefs;
import com.google.android.gms.tasks.TaskExecutors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BusinessSearchTest {

    // One server for the class: AppApi reads "api.base_url" once, when it first loads.
    private static BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start(0);
            System.setProperty("api.base_url", backend.url());
        }
        SearchBusinessActivity.selectedBusinessTypeArrayList.clear();
        TestSupport.installWhatsApp("com.whatsapp");
        Prefs.putString("package", "com.whatsapp");
        Prefs.putString("latitude", "23.0225");
        Prefs.putString("longitude", "72.5714");
        Prefs.putInt("radius", 10);
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** The names a list shows, once the backend's answer has filled it to the expected size. */
    private static List<String> names(RecyclerView list, int expected) throws InterruptedException {
        TestSupport.await(5, () -> list.getAdapter().getItemCount() == expected);
        TestSupport.layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_business_name) != null ? row.findViewById(R.id.tv_business_name)
                    : row.findViewById(R.id.businessTypeTextView);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static ActivityController<SearchBusinessActivity> openSearch() {
        return Robolectric.buildActivity(SearchBusinessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchBusinessActivity.class)).setup();
    }

    private static FilterActivity openFilter(SearchBusinessActivity search) throws Exception {
        search.findViewById(R.id.btn_search_filter).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, next).setup().get();
        assertEquals(4, names((RecyclerView) filter.findViewById(R.id.businessTypeListRecyclerView), 4).size());
        return filter;
    }

    private static void tapType(FilterActivity filter, String name) throws Exception {
        RecyclerView types = filter.findViewById(R.id.businessTypeListRecyclerView);
        types.getChildAt(names(types, 4).indexOf(name)).performClick();
        TestSupport.idle();
    }

    @Test
    public void searchListsNearbyBusinessesAndARowOpensWhatsApp() throws Exception {
        SearchBusinessActivity search = openSearch().get();
        RecyclerView list = search.findViewById(R.id.rv_search_business);
        // Within 10 km of the stored location, nearest first; the salon 22 km away is left out.
        assertEquals(4, names(list, 4).size());
        assertEquals("Spice Garden Restaurant", names(list, 4).get(0));

        EditText text = search.findViewById(R.id.et_search_business);
        text.setText("pharmacy");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[City Pharmacy]", names(list, 1).toString());
        View row = list.getChildAt(0);
        assertEquals("1 km away", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("Offline", ((TextView) row.findViewById(R.id.tv_online_status)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("15550100102", chat.getData().getQueryParameter("phone"));
    }

    @Test
    public void theFilterPicksTypesAndTheSearchListsOnlyThose() throws Exception {
        ActivityController<SearchBusinessActivity> controller = openSearch();
        RecyclerView list = controller.get().findViewById(R.id.rv_search_business);
        assertEquals(4, names(list, 4).size());
        FilterActivity filter = openFilter(controller.get());
        controller.pause().stop();

        tapType(filter, "Restaurant");
        tapType(filter, "Grocery");
        tapType(filter, "Grocery");
        RecyclerView selected = filter.findViewById(R.id.selectedBusinessTypeListRecyclerView);
        assertEquals("[Restaurant]", names(selected, 1).toString());

        filter.onBackPressed();
        assertTrue(filter.isFinishing());
        controller.restart().resume();
        assertEquals("[Spice Garden Restaurant, Blue Cafe]", names(list, 2).toString());
    }

    @Test
    public void theFilterHoldsAtMostTwoTypes() throws Exception {
        FilterActivity filter = openFilter(openSearch().get());
        tapType(filter, "Restaurant");
        tapType(filter, "Pharmacy");
        tapType(filter, "Grocery");
        RecyclerView selected = filter.findViewById(R.id.selectedBusinessTypeListRecyclerView);
        assertEquals("[Restaurant, Pharmacy]", names(selected, 2).toString());
        RecyclerView types = filter.findViewById(R.id.businessTypeListRecyclerView);
        assertEquals(View.INVISIBLE, types.getChildAt(names(types, 4).indexOf("Grocery")).findViewById(R.id.rightMarkImageView).getVisibility());

        // At the limit a selected type still comes off, and that makes room again.
        tapType(filter, "Restaurant");
        tapType(filter, "Grocery");
        assertEquals("[Pharmacy, Grocery]", names(selected, 2).toString());
    }

    @Test
    public void anErrorAnswerIsShownNotCrashedOn() throws Exception {
        // The app pointed at a path the backend does not serve.
        Field api = AppApi.class.getDeclaredField("api");
        api.setAccessible(true);
        Object served = api.get(null);
        api.set(null, new Retrofit.Builder().baseUrl(backend.url() + "v0/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(TaskExecutors.MAIN_THREAD)
                .build().create(AppAPIInterface.class));
        try {
            SearchBusinessActivity search = openSearch().get();
            TestSupport.await(5, () -> ShadowToast.shownToastCount() == 1);
            assertEquals(0, names((RecyclerView) search.findViewById(R.id.rv_search_business), 0).size());
            assertEquals("Not found: /v0/BusinessLists/getBusinessListByDistance", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_empty).getVisibility());

            FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
            TestSupport.await(5, () -> ShadowToast.shownToastCount() == 2);
            assertEquals(0, ((RecyclerView) filter.findViewById(R.id.businessTypeListRecyclerView)).getAdapter().getItemCount());
            assertEquals("Could not load business types", ShadowToast.getTextOfLatestToast());
        } finally {
            api.set(null, served);
        }
    }
}
