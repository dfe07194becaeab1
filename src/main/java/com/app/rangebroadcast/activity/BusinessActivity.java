/*
 * Shows a list of business records from the Firestore "Businesses" collection in one of three
 * modes chosen by the launching intent: documents with a given status, pending documents
 * (isrequest equal to 3), or pending documents whose first listed payment method is in
 * MainActivity.selectedPaymentTypeArrayList. Each load runs a fresh query. When the result
 * arrives, it clears businessModels, copies the matching documents into AddBusinessModel objects
 * and attaches the one shared adapter. The search text, the business-type filter that onResume
 * rebuilds from MainActivity.selectedBusinessTypeArrayList, and the mode flags live in fields that
 * every reload reads. Tapping a row can hand its number to MainActivity.openWhatsApp, and the
 * row's more button opens ProfileActivity.
 */
package com.app.rangebroadcast.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.BusinessesAdapter;
import com.app.rangebroadcast.module.AddBusinessModel;
import com.app.rangebroadcast.util.CommonUtils;
import com.app.rangebroadcast.util.Prefs;
import com.app.rangebroadcast.util.ProgressHUD;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the filter button. The
 * list, the adapter and the filter state are fields, so they persist across reloads for the life
 * of the activity.
 */
public class BusinessActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    Toolbar toolbar;
    ProgressHUD pd;
    /**
     * Backing list shared with listAdapter. Each successful query clears and refills this same
     * instance, so the adapter never needs a new list.
     */
    ArrayList<AddBusinessModel> businessModels;
    RecyclerView recyclerView;
    /**
     * Single adapter for the screen. Its row and more-button listeners are set again on every
     * load, and each new listener replaces the previous one.
     */
    BusinessesAdapter listAdapter;
    ActionBar actionBar;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set once in onCreate from the "ispending" extra. When true, normal-mode loads match
     * isrequest equal to 3 instead of the status field.
     */
    boolean ispanding = false;
    SearchView searchView;
    CardView search_bar;
    ImageView searchIcon;
    /**
     * Current search box text, read by every loader when its query result arrives. An empty value
     * turns name matching off. getalldata writes its uppercase form back here.
     */
    String searchText = "";
    ImageView btn_filter;
    String filterPMethods = "";
    /**
     * Comma-joined business type ids rebuilt in onResume, for example "3,7". The empty string
     * means no type filter, so getalldata then keeps every document that passes the search.
     */
    String filterParams="";
    boolean isSearchEnabled;
    /**
     * In the normal modes this holds the split filterParams. getdata_by_paymentmethods fills it
     * with a copy of MainActivity.selectedPaymentTypeArrayList, so clearing it leaves that list.
     */
    ArrayList<String> filterslist = new ArrayList<>();
    /**
     * Status value that the normal-mode query matches. It comes from the "status" extra, defaults
     * to 0, and is also given to the adapter.
     */
    int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The theme has to be set before setContentView so the inflated layout uses it.
        // MainActivity.theme_change is read only once, here.
        if(MainActivity.theme_change) {
            this.setTheme(R.style.business_theme);
        }
        setContentView(R.layout.activity_business);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getIntent().getStringExtra("name"));
        status = getIntent().getIntExtra("status", 0);
        // The launching intent must carry the "ispending" string extra. If it is missing,
        // getStringExtra returns null and the equals call throws NullPointerException. Only the
        // exact text "true" turns pending mode on.
        if (getIntent().getStringExtra("ispending").equals("true")) {
            ispanding = true;
        } else {
            ispanding = false;
        }

        recyclerView = findViewById(R.id.listview);
        // setHasFixedSize tells RecyclerView that changes to its items do not change the size of
        // the RecyclerView itself, so it can skip relayout of the container on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        businessModels = new ArrayList<AddBusinessModel>();
        // The adapter is built once over businessModels but is attached only inside the query
        // callbacks, so the list shows nothing until the first query succeeds.
        listAdapter = new BusinessesAdapter(this, businessModels, status);
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        btn_filter = findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(this);

        searchView = findViewById(R.id.searchView);

        // Keeping the field expanded keeps the magnifier icon visible at all times, and the
        // listeners below reuse that icon as a clear button.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search by business name");
        isSearchEnabled = false;
        searchIcon = searchView.findViewById(R.id.search_mag_icon);
        ImageView btnclose = searchView.findViewById(R.id.search_close_btn);
        // The close button and the magnifier icon both empty the query. When the text was not
        // already empty, setQuery fires onQueryTextChange, which schedules a reload with no search
        // text.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
            }
        });
        View v = searchView.findViewById(R.id.search_plate);
        v.setBackgroundColor(Color.WHITE);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("onQueryTextSubmit", query);

                // Returning false leaves submit handling to SearchView. Loads are started only
                // from onQueryTextChange, which has already scheduled one for the current text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                Log.e("onQueryTextChange", newText);

                // The icon becomes a back arrow while text is present and returns to the magnifier
                // when the box is empty. In both states a tap clears the query.
                if (newText.length() > 0) {
                    searchIcon.setImageResource(R.drawable.ic_back_searchview);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_searchview);
                }
                // The Handler is created on the main thread, so the delayed reload runs there 300
                // ms after this change. searchText is stored first so that the reload reads the
                // newest text.
                final Handler handler = new Handler();
                searchText = newText;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("onQueryTextChange", "Call API");
                        // The mode is read from the intent again when the reload runs, so a search
                        // reloads the same kind of data that onCreate loaded.
                        if (getIntent().getBooleanExtra("ispaymentmethod", false)) {
                            getdata_by_paymentmethods();
                        } else {
                            getalldata();
                        }
                    }
                }, 300);


                return true;
            }
        });

        // Payment-method mode is chosen once by the intent. In that mode onResume does not reload,
        // and only this call, the search and pull-to-refresh do.
        if (getIntent().getBooleanExtra("ispaymentmethod", false)) {
            getdata_by_paymentmethods();
        }
        else
            {
                getalldata();
            }


    }


    /**
     * Loads the normal or pending list. It rebuilds filterslist at once, but the Firestore query
     * finishes later on the main thread, and only then is businessModels cleared, refilled and the
     * adapter attached. A document is kept if its name matches a non-empty searchText and, when
     * filterParams is non-empty, if its btypeId is in filterslist. The row listeners are set
     * before the result arrives because listAdapter is the same object on every call.
     */
    public void getalldata() {
        // An empty filterParams leaves filterslist untouched. The callbacks then never read it,
        // because they test filterParams first. Example: "3,7" splits into "3" and "7", and a
        // document whose btypeId reads "7" passes.
        if(filterParams.length()>0)
        {
            filterslist.clear();
            String []filterarray = filterParams.split(",");
            for (int i=0;i<filterarray.length;i++)
            {
                filterslist.add(filterarray[i]);
            }
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = null;

        // Pending mode ignores status and matches isrequest equal to the number 3. Normal mode
        // matches the status field against the status from the intent.
        if (ispanding) {
            collectionReference = db.collection("Businesses");
            collectionReference.whereEqualTo("isrequest", 3).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            if (task.isSuccessful()) {
                                // The list is cleared only on success, so a failed query leaves
                                // the previous rows on screen.
                                businessModels.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    // String.valueOf turns a missing field into "null". A document
                                    // without businessName therefore never matches a search, and
                                    // one without btypeId never passes a type filter.
                                    String itembusinessName = String.valueOf(document.getData().get("businessName"));
                                    String itembtypeId = String.valueOf(document.getData().get("btypeId"));

                                    // Name search here is a case-insensitive substring match,
                                    // because both sides are uppercased: "caf" matches "My Cafe".
                                    // The uppercased text is written back to searchText, and the
                                    // next load reuses it unchanged.
                                    if (!searchText.equals("")) {

                                        itembusinessName= itembusinessName.toUpperCase();
                                        searchText = searchText.toUpperCase();
                                        if (itembusinessName.contains(searchText)) {


                                                if(filterParams.equals(""))
                                                {
                                                    // Numeric fields are parsed from their string form.
                                                    // A missing latitude, longitude, status or isrequest
                                                    // becomes "null" and makes parseDouble or parseInt
                                                    // throw. is_send_via_enable counts as true only when
                                                    // it reads "true", ignoring case.
                                                    businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                            String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                            String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                            String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                            String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                            String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                            Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                            Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                            String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                                }
                                                else
                                                {
                                                    // Type ids are compared as exact strings, so
                                                    // filterslist must hold ids in the same text form
                                                    // that String.valueOf produces for btypeId.
                                                    if(filterslist.contains(itembtypeId)) {
                                                        businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                                String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                                String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                                String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                                String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                                String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                                Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                                Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                                String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                                    }
                                                }
                                        }
                                    } else {
                                        // With no search text, every document goes straight to the
                                        // optional type filter.
                                        if(filterParams.equals(""))
                                        {
                                            businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                    String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                    String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                    String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                    String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                    String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                    Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                    Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                    String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                        }
                                    else {
                                            if(filterslist.contains(itembtypeId)) {
                                                businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                        String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                        String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                        String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                        String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                        String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                        Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                        Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                        String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                            }
                                    }
                                    }

                                }

                                // Setting the adapter again after each load makes RecyclerView
                                // rebind every row from the refilled list.
                                recyclerView.setAdapter(listAdapter);

                            } else {
                                // On failure only a log entry is written, and the list and adapter
                                // stay as they were.
                                Log.d("RADAR", "Error getting documents.", task.getException());
                            }
                        }
                    });
        } else {
            collectionReference = db.collection("Businesses");
            // whereEqualTo with an int matches only numeric status values. A status stored as text
            // such as "3" is not matched.
            collectionReference.whereEqualTo("status", status).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {

                            if (task.isSuccessful()) {
                                // The rules per document are the same as in the pending branch: an
                                // optional uppercase substring search on the name, then the
                                // optional btypeId filter.
                                businessModels.clear();
                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    String itembusinessName = String.valueOf(document.getData().get("businessName"));
                                    String itembtypeId = String.valueOf(document.getData().get("btypeId"));

                                    if (!searchText.equals("")) {
                                        itembusinessName= itembusinessName.toUpperCase();
                                        searchText = searchText.toUpperCase();
                                        if (itembusinessName.contains(searchText)) {
                                            if(filterParams.equals(""))
                                            {

                                                businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                        String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                        String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                        String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                        String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                        String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                        Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                        Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                        String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                            }
                                            else {

                                                if(filterslist.contains(itembtypeId)) {
                                                    businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                            String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                            String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                            String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                            String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                            String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                            Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                            Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                            String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                                }
                                            }

                                        }

                                    } else {
                                        if(filterParams.equals(""))
                                        {
                                            businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                    String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                    String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                    String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                    String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                    String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                    Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                    Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                    String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));

                                        }
                                        else {

                                            if(filterslist.contains(itembtypeId)) {
                                                businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                        String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                        String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                        String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                        String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                        String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                        Double.parseDouble(String.valueOf(document.getData().get("longitude"))),Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                        Integer.parseInt(String.valueOf(document.getData().get("isrequest"))),String.valueOf(document.getData().get("customers")),
                                                        String.valueOf(document.getData().get("time")),String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));

                                            }
                                        }
                                    }
                                }

                                recyclerView.setAdapter(listAdapter);

                            } else {
                                Log.d("RADAR", "Error getting documents.", task.getException());
                            }
                        }
                    });
        }


        // Row tap: the number is handled only when it starts with "+" or "0" and the package
        // stored under the "package" preference is installed. Every plus sign is stripped, so
        // "+441234" is passed as "441234". Any other number does nothing.
        listAdapter.setClickListener(new BusinessesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AddBusinessModel obj, int position) {
                final String WAPP = Prefs.getString("package", "");

                if (obj.getMobile().startsWith("+") || obj.getMobile().startsWith("0") || obj.getMobile().startsWith("00")) {
                    if (isPackageExisted(WAPP)) {
                        MainActivity.openWhatsApp(BusinessActivity.this, obj.getMobile().replaceAll("[+]", ""), WAPP);
                    }

                }

            }
        });
        // The more button reads the phone from businessModels at the tapped position, and
        // ProfileActivity is always opened with "ispandingverification" set to true.
        listAdapter.setOnMoreButtonClickListener(new BusinessesAdapter.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, AddBusinessModel obj, int pos) {
                Intent intent = new Intent(BusinessActivity.this, ProfileActivity.class);
                intent.putExtra("ispandingverification", true);
                intent.putExtra("phone", businessModels.get(pos).getMobile());
                BusinessActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Loads pending documents (isrequest equal to 3) and keeps those whose payment field has its
     * first comma-separated entry in the selected payment types. filterParams and the
     * business-type filter play no part here. An empty selection list means no document passes.
     */
    public void getdata_by_paymentmethods() {

        filterslist.clear();
        filterslist.addAll(MainActivity.selectedPaymentTypeArrayList);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = null;

        collectionReference = db.collection("Businesses");
        collectionReference.whereEqualTo("isrequest", 3).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            businessModels.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                String itembusinessName = String.valueOf(document.getData().get("businessName"));
                                String itemPaymentMethod = String.valueOf(document.getData().get("payment"));
                                // Only payplan[0] is tested. A payment of "Cash,Card" passes when
                                // the selection holds "Cash" but not when it holds only "Card". A
                                // missing payment field reads as "null", and splitting never
                                // yields an empty array, so index 0 always exists.
                                String payplan[] = itemPaymentMethod.split(",");
                                // These log calls run once for each document and print the whole
                                // selection each time. They do not affect which rows are kept.
                                Log.d("RADAR", "" + payplan[0]);
                                for (int i = 0; i < filterslist.size(); i++) {
                                    Log.d("RADAR", filterslist.get(i));
                                }
                                if (!searchText.equals("")) {
                                    // Search here is a case-sensitive prefix match, tried as typed
                                    // and with the first letter uppercased. For example, "caf" is
                                    // also tried as "Caf", so "Cafe Rio" matches but "My Cafe" and
                                    // "CAFE" do not.
                                    String firstLater = searchText.substring(0, 1).toUpperCase() + searchText.substring(1);

                                    if ((itembusinessName.startsWith(searchText) || itembusinessName.startsWith(firstLater)) && filterslist.contains(payplan[0])) {
                                        businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")),
                                                String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));

                                    }
                                } else {
                                    if (filterslist.contains(payplan[0])) {
                                        businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")),
                                                String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")),
                                                String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")),
                                                String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")),
                                                String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")),
                                                String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))),
                                                Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))),
                                                Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")),
                                                String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")),Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                    }
                                }
                            }

                            // As in getalldata, the adapter is reattached only on success, and a
                            // failed query is only logged.
                            recyclerView.setAdapter(listAdapter);

                        } else {
                            Log.d("RADAR", "Error getting documents.", task.getException());
                        }
                    }
                });


        // These listeners repeat those of getalldata, so payment mode gets the same tap and
        // more-button handling.
        listAdapter.setClickListener(new BusinessesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AddBusinessModel obj, int position) {
                final String WAPP = Prefs.getString("package", "");

                if (obj.getMobile().startsWith("+") || obj.getMobile().startsWith("0") || obj.getMobile().startsWith("00")) {
                    if (isPackageExisted(WAPP)) {
                        MainActivity.openWhatsApp(BusinessActivity.this, obj.getMobile().replaceAll("[+]", ""), WAPP);
                    }

                }

            }
        });
        listAdapter.setOnMoreButtonClickListener(new BusinessesAdapter.OnMoreButtonClickListener() {
            @Override
            public void onItemClick(View view, AddBusinessModel obj, int pos) {
                Intent intent = new Intent(BusinessActivity.this, ProfileActivity.class);
                intent.putExtra("ispandingverification", true);
                intent.putExtra("phone", businessModels.get(pos).getMobile());
                BusinessActivity.this.startActivity(intent);
            }
        });


    }


    /**
     * Shows a modal progress HUD with the please-wait text, keeps a reference in pd and also
     * returns it. The two flags are passed straight through to ProgressHUD.show.
     */
    public ProgressHUD showPD() {
        pd = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        return pd;
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info.
     * NameNotFoundException means the package is absent. Row taps use this to check the package
     * stored in Prefs before calling MainActivity.openWhatsApp.
     */
    public boolean isPackageExisted(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home arrow behaves like the back key. Any other item goes to the default
        // handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard each time the screen comes to the front.
        CommonUtils.hideKeyboard(BusinessActivity.this);
        if (!getIntent().getBooleanExtra("ispaymentmethod", false))
            {
                if (MainActivity.selectedBusinessTypeArrayList != null && MainActivity.selectedBusinessTypeArrayList.size() > 0) {
                    filterParams="";
                    // Example: a selection of "3" and "7" builds "3,7," and the substring drops
                    // the final comma, giving "3,7". The size check above ensures there is a
                    // trailing comma to remove.
                    for (int i=0;i<MainActivity.selectedBusinessTypeArrayList.size();i++)
                    {
                        filterParams+=MainActivity.selectedBusinessTypeArrayList.get(i)+",";
                    }
                    filterParams=filterParams.substring(0,filterParams.length()-1);
                    getalldata();
                } else {
                    // With no selection the type filter is cleared, so the reload shows every
                    // document that passes the search.
                    filterParams="";
                    getalldata();
                }
            }
    }


    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getBooleanExtra("ispaymentmethod", false)) {
                    getdata_by_paymentmethods();
                }
                else
                    {
                        getalldata();
                    }
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }, 1000);

    }

    @Override
    public void onClick(View v) {
        // Only the filter button is routed here. It opens FilterBusinessActivity with its title in
        // the "name" extra. Any change to MainActivity.selectedBusinessTypeArrayList is applied by
        // onResume when this screen resumes.
        if (v == btn_filter) {
            Intent i = new Intent(BusinessActivity.this, FilterBusinessActivity.class);
            i.putExtra("name","Select Business type");
            startActivity(i);
        }
    }
}
