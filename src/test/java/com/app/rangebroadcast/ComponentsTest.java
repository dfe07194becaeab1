/*
 * Drives the app's list and pager components in Robolectric, outside the screens that normally
 * host them. Each test builds an adapter or transformer around data made in place, often parsed by
 * Gson from short JSON. It attaches the component to a bare Activity through show() or
 * setContentView and waits with TestSupport.idle(). It then reads row texts and replays taps into
 * the shared taps list. Firestore is seeded and Glide restarted before every test, so lookups the
 * rows make while binding have data to answer with. One test binds a single holder twice to check
 * that answers for the earlier item never reach the reused row.
 */
package com.app.rangebroadcast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rangebroadcast.activity.SelectBusinessTypeActivity;
import com.app.rangebroadcast.adapter.BusinessesAdapter;
import com.app.rangebroadcast.adapter.BusinessesAdapter2;
import com.app.rangebroadcast.adapter.CarouselEffectTransformer;
import com.app.rangebroadcast.adapter.SearchBusinessAdapter;
import com.app.rangebroadcast.adapter.StoriesAdapter;
import com.app.rangebroadcast.adapter.WithdrawlAdapter;
import com.app.rangebroadcast.module.AddBusinessModel;
import com.app.rangebroadcast.module.BusinessByDistance;
import com.app.rangebroadcast.module.TransactionModel;
import com.app.rangebroadcast.module.models.Results;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.app.rangebroadcast.TestSupport.row;
import static com.app.rangebroadcast.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Parts no screen hosts: each shows the data a caller hands it and passes taps to the caller's listeners;
 *  and the business lists' rows when a list reuses them. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Plain Activity built and resumed in host(); every view under test is placed in it or created
     * with it as context.
     */
    Activity activity;
    /**
     * Listeners append one label per tap here, and tests compare the whole list, so both order and
     * count are checked. JUnit builds a new instance for each test, so the list starts empty every
     * time.
     */
    final List<String> taps = new ArrayList<>();

    @Before
    public void host() {
        // Seeded before the activity is built, so the data the adapters and
        // SelectBusinessTypeActivity read from Firestore is already in place when they query it.
        TestSupport.seedFirestore();
        // Glide outlives the test's Application in this JVM: start it afresh.
        Glide.tearDown();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Wraps the adapter in a vertical RecyclerView set as the activity's whole content. Without a
     * layout manager the list would lay out no rows, and unattached it would have no size. The
     * idle call comes last so rows exist when row() reads them. Passing null gives a list that
     * only serves as a parent for createViewHolder.
     */
    RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        TestSupport.idle();
        return list;
    }

    @Test
    public void businessesAdapter2ShowsPlacesThenBusinessesAndPassesTheirTaps() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes; the place sits at
        // latitude 0, longitude 0.5.
        Results place = new Gson().fromJson("{name:'Cafe Uno',vicinity:'1 Main St',types:['cafe'],"
                + "geometry:{location:{lat:'0',lng:'0.5'}}}", Results.class);
        AddBusinessModel business = new AddBusinessModel("b1", "Fresh Mart", "2 Market Rd", "3", "Grocery", "+15550100101",
                "Springfield", "", "1", "1", "", 0.0, 1.0, 1, 0, "", "", "", false);
        // Places come before businesses in the adapter's positions, so the one place is row 0 and
        // the one business is row 1, which the tap labels below rely on.
        BusinessesAdapter2 adapter = new BusinessesAdapter2(activity, new ArrayList<>(Collections.singletonList(place)),
                new ArrayList<>(Collections.singletonList(business)));
        // Place rows report taps through this listener and business rows through setClickListener,
        // each with its adapter position.
        adapter.setOnMoreButtonClickListener(new BusinessesAdapter2.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, Results results, int pos) {
                taps.add(results.getName() + "@" + pos);
            }
        });
        adapter.setClickListener(new BusinessesAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AddBusinessModel model, int position) {
                taps.add(model.getBusinessName() + "@" + position);
            }
        });
        RecyclerView list = show(adapter);

        View placeRow = row(list, 0);
        assertEquals("Cafe Uno", text(placeRow, R.id.tv_business_name));
        assertEquals("1 Main St", text(placeRow, R.id.tv_business_address));
        assertEquals("cafe", text(placeRow, R.id.tv_category));
        // 55.6 and 111.2 are 0.5 and 1.0 degrees of longitude on the equator, at about 111.2 km a
        // degree, shown to one decimal, so each row's distance follows its own coordinates.
        assertEquals("55.6 Km Away", text(placeRow, R.id.tv_distance));
        View businessRow = row(list, 1);
        assertEquals("Fresh Mart", text(businessRow, R.id.tv_business_name));
        assertEquals("Grocery", text(businessRow, R.id.tv_category));
        assertEquals("On Range", text(businessRow, R.id.tv_online_status));
        assertEquals("111.2 Km Away", text(businessRow, R.id.tv_distance));

        // Clicks on the row views themselves, not on a button inside, must reach the listeners,
        // and each label carries the position passed back.
        placeRow.performClick();
        businessRow.performClick();
        assertEquals(Arrays.asList("Cafe Uno@0", "Fresh Mart@1"), taps);
    }

    // A row bound to another item before the first one's lookup has answered shows only the new
    // item: no earlier image, pilot or distance.
    @Test
    public void aReusedRowShowsOnlyItsNewItem() {
        // The list has no adapter; it is only the parent the holders below are created against.
        RecyclerView list = show(null);
        ArrayList<AddBusinessModel> businesses = new ArrayList<>(Arrays.asList(
                new AddBusinessModel("b1", "Blue Cafe", "12 Relief Road", "1", "Restaurant", "+15550100101",
                        "Ahmedabad", "", "1", "1", "blue_cafe.png", 0.0, 1.0, 1, 0, "", "", "", false),
                new AddBusinessModel("b2", "Fresh Mart", "2 Market Rd", "3", "Grocery", "+15550100106",
                        "Ahmedabad", "", "1", "1", "", 0.0, 1.0, 1, 0, "", "", "", false)));
        // Both business adapters share one list whose first item names an image file and whose
        // second has none. BusinessesAdapter2 gets no places, so its item 0 is still the first
        // business.
        List<RecyclerView.Adapter> adapters = Arrays.<RecyclerView.Adapter>asList(new BusinessesAdapter(activity, businesses, 2),
                new BusinessesAdapter2(activity, new ArrayList<Results>(), businesses));
        for (RecyclerView.Adapter adapter : adapters) {
            // One holder is bound to item 0 and at once rebound to item 1 before idle, as a
            // recycled row would be, so any image load item 0 started is still pending when the
            // row changes hands.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, 1);
            TestSupport.idle();
            // Item 1 has no image, so only the placeholder resource may show; a drawable from item
            // 0's file here would mean its late load reached the reused row.
            ImageView image = holder.itemView.findViewById(R.id.ic_nearby_business_image);
            assertNotNull(image.getDrawable());
            assertEquals(R.drawable.placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        }

        Gson gson = new Gson();
        // Two requests with different referral codes: the pilot lookup for REF100 starts on the
        // first bind and must not land on the row after it is rebound to REF900.
        WithdrawlAdapter requests = new WithdrawlAdapter(Arrays.asList(
                gson.fromJson("{referral_id:'REF100',payment_method:'UPI',amount:'250',date:'01-02-2024',status:'1'}", TransactionModel.class),
                gson.fromJson("{referral_id:'REF900',payment_method:'UPI',amount:'90',date:'02-02-2024',status:'1'}", TransactionModel.class)), activity);
        RecyclerView.ViewHolder request = requests.createViewHolder(list, requests.getItemViewType(0));
        requests.bindViewHolder(request, 0);
        requests.bindViewHolder(request, 1);
        TestSupport.idle();
        // That name is the pilot the seeded data gives for REF100, as the withdrawl test below
        // expects, so it must not appear on the rebound row.
        assertNotEquals("Kiran Desai", text(request.itemView, R.id.tv_name));

        // Items are given through addAll, not through the constructor, whose list argument is null
        // here.
        SearchBusinessAdapter found = new SearchBusinessAdapter(activity, null);
        found.addAll(Arrays.asList(
                gson.fromJson("{name:'Blue Cafe',address:'12 Relief Road',city:'Ahmedabad',distance:'2.5',onlineStatus:'1'}", BusinessByDistance.DataItem.class),
                gson.fromJson("{name:'Fresh Mart',address:'2 Market Rd',city:'Ahmedabad',distance:'',onlineStatus:'1'}", BusinessByDistance.DataItem.class)));
        // Item 0's distance of 2.5 is expected as a whole 2, so the fraction is dropped. Item 1's
        // empty distance must hide the field rather than leave the 2 km text from the earlier
        // bind.
        SearchBusinessAdapter.MyViewHolder row = found.createViewHolder(list, 0);
        found.bindViewHolder(row, 0);
        assertEquals("2 km away", row.tv_distance.getText().toString());
        found.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.tv_distance.getVisibility());
    }

    @Test
    public void withdrawlAdapterShowsTheRequestWithThePilotAndPassesItsButtons() {
        TransactionModel paid = new Gson().fromJson("{referral_id:'REF100',payment_method:'UPI',amount:'250',"
                + "date:'01-02-2024',status:'1'}", TransactionModel.class);
        // A single request whose status is 1, which the row is expected to show as PAID.
        WithdrawlAdapter adapter = new WithdrawlAdapter(Collections.singletonList(paid), activity);
        adapter.setOnApproveButtonClickListener(new WithdrawlAdapter.OnApproveButtonClickListener() {
            @Override
            public void OnItemClick(TransactionModel transactionModel) {
                taps.add("approve " + transactionModel.getReferral_id());
            }
        });
        adapter.setOnRejectButtonClickListener(new WithdrawlAdapter.OnRejectButtonClickListener() {
            @Override
            public void OnItemClick(TransactionModel transactionModel) {
                taps.add("reject " + transactionModel.getReferral_id());
            }
        });
        adapter.setOnDellButtonClickListener(new WithdrawlAdapter.OnDellButtonClickListener() {
            @Override
            public void OnItemClick(TransactionModel transactionModel) {
                taps.add("delete " + transactionModel.getReferral_id());
            }
        });
        // show() already idles once; the second idle lets work started during binding, such as the
        // pilot lookup checked below, finish before the row is read.
        View row = row(show(adapter), 0);
        TestSupport.idle();

        assertEquals("REF100", text(row, R.id.tv_email_address));
        assertEquals("UPI", text(row, R.id.tv_method));
        // The amount string is shown with a rupee sign in front and no other formatting.
        assertEquals("₹250", text(row, R.id.tv_amount));
        assertEquals("01-02-2024", text(row, R.id.tv_date));
        assertEquals("PAID", text(row, R.id.btn_status));
        // The pilot's name comes from Firestore's PilotAccounts by referral code.
        assertEquals("Kiran Desai", text(row, R.id.tv_name));

        // All three buttons report the same transaction, so the referral code in each label shows
        // which item was passed.
        row.findViewById(R.id.btn_approve).performClick();
        row.findViewById(R.id.btn_reject).performClick();
        row.findViewById(R.id.btn_del).performClick();
        assertEquals(Arrays.asList("approve REF100", "reject REF100", "delete REF100"), taps);
    }

    @Test
    public void storiesAdapterShowsARowPerStoredImage() throws Exception {
        // A real 4 by 4 PNG, Base64-encoded without padding, because the adapter is handed images
        // as encoded strings; the same string is used twice to get two rows.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_PADDING);
        ListView list = new ListView(activity);
        list.setAdapter(new StoriesAdapter(activity, new ArrayList<>(Arrays.asList(image, image))));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                taps.add("story " + position);
            }
        });
        activity.setContentView(list);
        TestSupport.idle();

        assertEquals(2, list.getChildCount());
        assertNotNull(TestSupport.loadedFile((ImageView) list.getChildAt(1).findViewById(R.id.img_theme)));
        // Item clicks go through the ListView's own listener, which the test set, with the adapter
        // position.
        shadowOf(list).performItemClick(1);
        assertEquals(Collections.singletonList("story 1"), taps);
    }

    @Test
    public void carouselShrinksAndPullsInThePagesBesideTheCentre() {
        // Pages are recorded in creation order. ViewPager creates the current page and one on each
        // side, so at item 0 pages 0 and 1 exist, and moving to item 1 adds page 2 last, which
        // keeps list indices equal to positions.
        final List<View> pages = new ArrayList<>();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                page.setText("Page " + position);
                container.addView(page);
                pages.add(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // false keeps the normal drawing order; the transformer sets scale and translation from
        // each page's offset to the centre.
        pager.setPageTransformer(false, new CarouselEffectTransformer(activity));
        activity.setContentView(pager);
        TestSupport.idle();

        // 180 dp in pixels, rounded by the +0.5. At a density of 1.0 that is 180 px, so a side
        // page moves 0.05 × 180 = 9 px toward the centre.
        int maxShift = (int) (180 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // At item 0, page 1 sits one page to the right: it shrinks to 0.95 and moves left by 5% of
        // the maximum shift, while the centre page keeps full size.
        assertEquals(1f, pages.get(0).getScaleX(), 1e-4);
        assertEquals(0.95f, pages.get(1).getScaleX(), 1e-4);
        assertEquals(0.95f, pages.get(1).getScaleY(), 1e-4);
        assertEquals(-0.05f * maxShift, pages.get(1).getTranslationX(), 1e-3);

        // Without smooth scrolling the pager jumps. Page 0 is now on the left, so it gets the same
        // shrink with the shift reversed to the right.
        pager.setCurrentItem(1, false);
        TestSupport.idle();
        assertEquals(0.95f, pages.get(0).getScaleX(), 1e-4);
        assertEquals(0.05f * maxShift, pages.get(0).getTranslationX(), 1e-3);
        assertEquals(1f, pages.get(1).getScaleX(), 1e-4);
    }

    @Test
    public void selectBusinessTypeListsFirestoreTypesAndTogglesTheChoice() {
        // These static fields outlive any one activity in the JVM, so they are cleared before the
        // screen starts, which keeps an earlier test's choice from showing.
        SelectBusinessTypeActivity.selectedBusinessTypeID = "";
        SelectBusinessTypeActivity.selectedBusinessTypeName = "";
        SelectBusinessTypeActivity screen = Robolectric.buildActivity(SelectBusinessTypeActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = screen.findViewById(R.id.rv_select_business_type);

        // The four types come from the seeded Firestore data.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Restaurant", text(row(list, 0), R.id.tv_name));
        assertEquals("Pharmacy", text(row(list, 1), R.id.tv_name));

        // A tap on an unchosen row stores its id and name in the statics and shows only its check;
        // the idle lets the list redraw before rows are read.
        row(list, 1).performClick();
        TestSupport.idle();
        assertEquals("2", SelectBusinessTypeActivity.selectedBusinessTypeID);
        assertEquals("Pharmacy", SelectBusinessTypeActivity.selectedBusinessTypeName);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_check).getVisibility());

        // Tapping the chosen row again clears the choice to empty strings and hides its check, so
        // the row works as a toggle.
        row(list, 1).performClick();
        TestSupport.idle();
        assertEquals("", SelectBusinessTypeActivity.selectedBusinessTypeID);
        assertEquals("", SelectBusinessTypeActivity.selectedBusinessTypeName);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_check).getVisibility());
    }
}
