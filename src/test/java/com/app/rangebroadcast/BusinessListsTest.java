package com.app.rangebroadcast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.app.rangebroadcast.activity.BusinessActivity;
import com.app.rangebroadcast.activity.FilterBusinessActivity;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.activity.ProfileActivity;
import com.app.rangebroadcast.fragment.NearBusiness;
import com.app.rangebroadcast.fragment.Needs;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.app.rangebroadcast.TestSupport.layOut;
import static com.app.rangebroadcast.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Near Business, Needs, the business lists and their filters, opened as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class BusinessListsTest {

    static final String CHAT = "https://api.whatsapp.com/send?phone=";
    ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.seedFirestore();
        TestSupport.installWhatsApp(Constant.WHATSAPP);
        MainActivity.selectedBusinessTypeArrayList = new ArrayList<>();
        MainActivity.selectedPaymentTypeArrayList = new ArrayList<>();
        // Glide outlives the test's Application in this JVM: start it afresh.
        Glide.tearDown();
    }

    @Test
    public void nearBusinessListsNearestFirstOpensChatOrDialerAndFiltersByType() throws Exception {
        View tab = openTab(3, NearBusiness.class);
        RecyclerView list = tab.findViewById(R.id.RecyclerViewList);
        // Sorted by whole km: the three at 1.4-1.7 km (1 km) first, then 5.2 km, then 22.5 km.
        List<String> names = texts(list, R.id.tv_business_name);
        assertEquals(Arrays.asList("Sunrise Diner", "Riverside Salon"), names.subList(3, 5));
        View cafe = row(list, "Blue Cafe");
        assertEquals("Restaurant", text(cafe, R.id.tv_category));
        assertEquals("12 Relief Road", text(cafe, R.id.tv_business_address));
        assertEquals("On Range", text(cafe, R.id.tv_online_status));
        assertEquals("1.7 Km Away", text(cafe, R.id.tv_distance));
        assertEquals("Off Range", text(row(list, "City Pharmacy"), R.id.tv_online_status));
        // The Storage file for Blue Cafe, the placeholder for a file Storage does not hold.
        assertNotNull(TestSupport.loadedFile((ImageView) cafe.findViewById(R.id.ic_nearby_business_image)));
        ImageView missing = row(list, "Riverside Salon").findViewById(R.id.ic_nearby_business_image);
        TestSupport.idle();
        assertEquals(R.drawable.placeholder, shadowOf(missing.getDrawable()).getCreatedFromResId());

        // Verified: WhatsApp with the greeting; unverified: the dialer.
        cafe.performClick();
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Constant.WHATSAPP, chat.getPackage());
        assertTrue(chat.getDataString(), chat.getDataString().startsWith(CHAT + "15550100101&text=Hello+Blue+Cafe"));
        row(list, "Green Grocers").performClick();
        Intent dial = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100103", dial.getDataString());

        tab.findViewById(R.id.btn_filter).performClick();
        FilterBusinessActivity filter = start(FilterBusinessActivity.class, shadowOf(main.get()).getNextStartedActivity());
        row(filter.findViewById(R.id.recyclerView), "Grocery").performClick();
        filter.button_done.performClick();
        assertTrue(filter.isFinishing());
        main.pause().resume();
        TestSupport.idle();
        assertEquals(Collections.singletonList("Green Grocers"), texts(list, R.id.tv_business_name));
    }

    @Test
    public void theInfoIconShowsForStatusTwoAndStaysHiddenForStatusZero() {
        FirebaseFirestore.getInstance().collection("Businesses").document("biz_sunrise_diner").update("status", 2);
        RecyclerView list = openTab(3, NearBusiness.class).findViewById(R.id.RecyclerViewList);
        ImageView info = row(list, "Sunrise Diner").findViewById(R.id.iv_verify);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(R.drawable.ic_info_black_24dp, shadowOf(info.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(list, "Green Grocers").findViewById(R.id.iv_verify).getVisibility());
    }

    @Test
    public void nearBusinessKeepsTheRadiusInWholeKmAndSearchesByNameIgnoringCase() {
        Prefs.putInt("radius", 5);
        View tab = openTab(3, NearBusiness.class);
        RecyclerView list = tab.findViewById(R.id.RecyclerViewList);
        // 5.2 km truncates to 5 and stays; 22.5 km is out.
        List<String> names = texts(list, R.id.tv_business_name);
        assertEquals(4, names.size());
        assertTrue(names.contains("Sunrise Diner"));
        assertFalse(names.contains("Riverside Salon"));

        search(tab, "cAfE");
        assertEquals(Collections.singletonList("Blue Cafe"), texts(list, R.id.tv_business_name));
        search(tab, "bakery");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No business found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_text).getVisibility());
    }

    // Leaving while a search is pending: its empty answer arrives with no screen to tell.
    @Test
    public void aSearchAnsweredAfterTheUserLeftIsDroppedQuietly() {
        View tab = openTab(3, NearBusiness.class);
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery("bakery", false);
        main.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    @Config(shadows = TestSupport.CityGeocoder.class)
    public void needsListsTheOpenNeedsOfTheCitySearchesFiltersAndOffersHelp() throws Exception {
        // A need with no location has no distance and is left out.
        Map<String, Object> noPlace = new HashMap<>();
        noPlace.put("name", "Kiran Desai");
        noPlace.put("city", "Ahmedabad");
        noPlace.put("needs", "{\"category_id\":\"1\",\"titel\":\"Tiffin\",\"dec\":\"Daily lunch\",\"status\":\"1\"}");
        FirebaseFirestore.getInstance().collection("Profiles").document("profile_kiran").set(noPlace, SetOptions.merge());
        View tab = openTab(4, Needs.class);
        RecyclerView list = tab.findViewById(R.id.RecyclerViewList);
        // Meera's need is closed (status "0").
        showsNeeds(list, "Asha Patel", "Ravi Shah");
        // The city is looked up off the main thread: the lookup may wait on the network.
        assertFalse(TestSupport.CityGeocoder.onMainThread);
        View asha = row(list, "Asha Patel");
        assertEquals("Lunch catering", text(asha, R.id.tv_need_title));
        assertEquals("Lunch for 20 people on Saturday", text(asha, R.id.tv_need_dec));
        assertEquals("1.2 Km Away", text(asha, R.id.tv_need_distance));

        asha.performClick();
        String url = shadowOf(main.get()).getNextStartedActivity().getDataString();
        assertTrue(url, url.contains("Hello+Asha+Patel%2C%0AI+just+connected+from"));

        search(tab, "weekly");
        showsNeeds(list, "Ravi Shah");
        search(tab, "");
        MainActivity.selectedBusinessTypeArrayList.add("1");
        main.pause().resume();
        TestSupport.idle();
        showsNeeds(list, "Asha Patel");
    }

    /** The Needs list shows these people, once its loads (the city is looked up on another thread) have come in. */
    static void showsNeeds(RecyclerView list, String... people) throws InterruptedException {
        List<String> expected = Arrays.asList(people);
        TestSupport.await(5, () -> list.getAdapter() != null && texts(list, R.id.tv_need_person).equals(expected));
        assertEquals(expected, texts(list, R.id.tv_need_person));
    }

    @Test
    public void businessListsFromTheSideMenuByStatusAndPendingSearchFilterAndRefresh() {
        startMain();
        BusinessActivity verified = start(BusinessActivity.class, sideMenu("Verified businesses"));
        RecyclerView list = verified.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Blue Cafe", "City Pharmacy", "Riverside Salon"), texts(list, R.id.tv_business_name));
        search(verified.getWindow().getDecorView(), "pharm");
        assertEquals(Collections.singletonList("City Pharmacy"), texts(list, R.id.tv_business_name));
        row(list, "City Pharmacy").performClick();
        assertEquals(CHAT + "15550100102&text=", shadowOf(verified).getNextStartedActivity().getDataString());

        ActivityController<BusinessActivity> pending = Robolectric.buildActivity(BusinessActivity.class, sideMenu("Pending verification")).setup();
        TestSupport.idle();
        list = pending.get().findViewById(R.id.listview);
        assertEquals(Arrays.asList("Green Grocers", "Sunrise Diner"), texts(list, R.id.tv_business_name));
        FirebaseFirestore.getInstance().collection("Businesses").document("biz_riverside_salon").update("isrequest", 3);
        pending.get().onRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idle();
        assertEquals(Arrays.asList("Green Grocers", "Riverside Salon", "Sunrise Diner"), texts(list, R.id.tv_business_name));

        MainActivity.selectedBusinessTypeArrayList.add("3");
        pending.pause().resume();
        TestSupport.idle();
        assertEquals(Collections.singletonList("Green Grocers"), texts(list, R.id.tv_business_name));
    }

    @Test
    public void paymentModeListsByTheChosenTypesThroughSearchAndRefresh() {
        startMain();
        FilterBusinessActivity filter = start(FilterBusinessActivity.class, sideMenu("Businesses by payment method"));
        RecyclerView types = filter.findViewById(R.id.recyclerView);
        // Sorted by numeric id: "10" last.
        assertEquals(Arrays.asList("Cash", "Card", "UPI", "Wallet"), texts(types, R.id.businessTypeTextView));
        assertEquals(View.GONE, filter.button_done.getVisibility());
        row(types, "Cash").performClick();
        row(types, "Card").performClick();
        filter.button_done.performClick();
        BusinessActivity byPayment = start(BusinessActivity.class, shadowOf(filter).getNextStartedActivity());
        RecyclerView list = byPayment.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Green Grocers", "Sunrise Diner"), texts(list, R.id.tv_business_name));

        // Searching stays in payment mode.
        search(byPayment.getWindow().getDecorView(), "sun");
        assertEquals(Collections.singletonList("Sunrise Diner"), texts(list, R.id.tv_business_name));
        // A second load keeps the chosen payment types.
        byPayment.onRefresh();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idle();
        assertEquals(Arrays.asList("1", "2"), MainActivity.selectedPaymentTypeArrayList);
        assertEquals(Collections.singletonList("Sunrise Diner"), texts(list, R.id.tv_business_name));
    }

    @Test
    public void filterDoneNeedsATickAndResetEmptiesTheChoice() {
        MainActivity.selectedBusinessTypeArrayList.add("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterBusinessActivity.class).putExtra("name", "Select Business type");
        FilterBusinessActivity filter = start(FilterBusinessActivity.class, intent);
        RecyclerView types = filter.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Restaurant", "Pharmacy", "Grocery", "Salon"), texts(types, R.id.businessTypeTextView));
        assertEquals(View.VISIBLE, row(types, "Pharmacy").findViewById(R.id.rightMarkImageView).getVisibility());
        assertEquals(View.VISIBLE, filter.button_done.getVisibility());

        row(types, "Pharmacy").performClick();
        assertEquals(View.GONE, filter.button_done.getVisibility());
        filter.button_done.performClick();
        assertEquals("Please select Business type", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        row(types, "Salon").performClick();
        assertEquals(View.VISIBLE, filter.button_done.getVisibility());
        filter.textViewRight.performClick();
        assertTrue(MainActivity.selectedBusinessTypeArrayList.isEmpty());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void profileFromTheSideMenuShowsTheUsersOwnBusiness() throws Exception {
        Prefs.putString("mobile_number", "+15550100101");
        startMain();
        ProfileActivity profile = start(ProfileActivity.class, sideMenu("My business profile"));
        View page = profile.findViewById(R.id.layout_profile);
        assertEquals("Blue Cafe", text(page, R.id.tv_profile_name));
        assertEquals("Restaurant", text(page, R.id.tv_profile_type));
        assertEquals("12 Relief Road", text(page, R.id.tv_profile_address));
        assertEquals("Verified", text(page, R.id.tv_profile_status));
        assertNotNull(TestSupport.loadedFile((ImageView) page.findViewById(R.id.iv_profile_image)));

        Intent unknown = new Intent(profile, ProfileActivity.class).putExtra("phone", "+15550100999");
        ProfileActivity none = start(ProfileActivity.class, unknown);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_profile_empty).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout_profile).getVisibility());
    }

    // ---- helpers: the host's last known location, screens as the app opens them, rows ----

    MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestSupport.locateAt(23.0225, 72.5714);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return main.get();
    }

    View openTab(int index, Class<? extends Fragment> type) {
        return TestSupport.openTab(startMain(), index, type).getView();
    }

    /** Taps the side menu row with that label and returns the intent it starts. */
    Intent sideMenu(String label) {
        row(main.get().findViewById(R.id.side_menu), label).findViewById(R.id.parent).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    static void search(View screen, String text) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(text, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.idle();
    }

    /** Lays the list out, then reads one text of each row. */
    static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    /** The row of the list showing that label (findViewsWithText: contains, ignoring case). */
    static View row(RecyclerView list, String label) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }
}
