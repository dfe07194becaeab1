/*
 * Shows businesses near the location stored in Prefs. It reads the whole Firestore "Businesses"
 * collection and filters it on the device. The search box, pull-to-refresh, the first layout pass
 * and onResume all lead to getNearBusinesses, which keeps the documents that match the current
 * search text, the stored radius in kilometres and the selected business type ids. It then sorts
 * them by distance, keeps at most 189 and shows them through BusinessesAdapter. The fields
 * searchText and filterParams carry the query and the comma-joined type ids into that load, and
 * businessModels is the list the adapter displays.
 */
package com.app.rangebroadcast.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.FilterBusinessActivity;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.activity.ProfileActivity;
import com.app.rangebroadcast.adapter.BusinessesAdapter;
import com.app.rangebroadcast.adapter.SearchBusinessAdapter;
import com.app.rangebroadcast.module.AddBusinessModel;
import com.app.rangebroadcast.module.BusinessByDistance.DataItem;
import com.app.rangebroadcast.module.BusinessByDistance.Response;
import com.app.rangebroadcast.module.models.MyPlaces;
import com.app.rangebroadcast.module.models.Results;
import com.app.rangebroadcast.net.remotes.GoogleApiService;
import com.app.rangebroadcast.util.AlertMessages;
import com.app.rangebroadcast.util.CommonUtils;
import com.app.rangebroadcast.util.Prefs;
import com.app.rangebroadcast.util.ProgressHUD;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the refresh listener for its own SwipeRefreshLayout and as the click listener for the
 * filter button, so onRefresh and onClick below are called by those views.
 */
public class NearBusiness extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "NearBusiness";
    private static boolean s_persistenceInitialized = false;

    RecyclerView recyclerView;
    TextView empty_text;
    SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout bnr1;
    ProgressHUD pd;

    SearchBusinessAdapter searchBusinessAdapter;
    BusinessesAdapter listAdapter;
    /**
     * Current search query. getNearBusinesses overwrites it with its upper-case form while
     * filtering, so after a load it no longer holds the text exactly as typed.
     */
    String searchText = "";
    ImageView searchIcon, btn_filter;
    SearchView searchView;
    boolean isSearchEnabled;
    AlertMessages messages;

    /**
     * Type ids parsed from filterParams. It is only rebuilt when filterParams is non-empty, and
     * with an empty filterParams every business passes without this list being consulted.
     */
    ArrayList<String> filterslist = new ArrayList<>();
    /**
     * The list BusinessesAdapter was built over in onCreateView. Each successful load clears and
     * refills this same object instead of replacing it.
     */
    ArrayList<AddBusinessModel> businessModels;
    ArrayList<Results> myPlaces_list = new ArrayList<>();
    /**
     * Package name of the messaging app, read from Prefs key "package" and checked with
     * isPackageExisted before the search adapter's click handler uses it.
     */
    String pkg_name = "";

    Response responseData;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why this one is kept and left empty.
     */
    public NearBusiness() {

    }
    /**
     * Selected business type ids joined with commas, built in onResume. For example, ids 3 and 7
     * become "3,7". An empty string means no type filter.
     */
    String filterParams = "";
    double lat = 0.0;
    double lng = 0.0;

    private Gson gson;
    private MyPlaces myPlaces;
    private GoogleApiService googleApiService;
    private String placeType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_near_business, container, false);

        bnr1 = v.findViewById(R.id.unitads);
        empty_text = v.findViewById(R.id.empty_text);
        btn_filter = v.findViewById(R.id.btn_filter);
        searchView = v.findViewById(R.id.searchView);
        // Keeps the search field expanded, so the text box and the magnifier icon used below
        // always exist and can be tapped.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search by business name");


        // Read once per view creation. Changing the "package" preference later takes effect only
        // when the view is rebuilt.
        pkg_name = Prefs.getString("package", "");
        btn_filter.setOnClickListener(this);
        isSearchEnabled = false;
        searchIcon = searchView.findViewById(R.id.search_mag_icon);

        ImageView closebtn = searchView.findViewById(R.id.search_close_btn);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting an empty query makes SearchView report a text change, so
                // onQueryTextChange runs with "" and reloads the list without a name filter.
                searchView.setQuery("", false);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The magnifier becomes a back arrow while text is present, and tapping it clears
                // the query in the same way as the close button.
                searchView.setQuery("", false);
            }
        });

        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(Color.parseColor("#ffffff"));

        recyclerView =  v.findViewById(R.id.RecyclerViewList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // searchBusinessAdapter is the initial adapter. A load that finds results swaps in
        // listAdapter.
        recyclerView.setAdapter(searchBusinessAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch of the list. Returning false leaves the event
                // unconsumed, so scrolling and item taps still work.
                CommonUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        String strpname = Prefs.getString("Pname", "");
        // Splitting on runs of whitespace takes the first word of the stored profile name. An
        // empty name splits to one empty element, so the hint then starts with a space.
        String[] strSplitname = strpname.split("\\s+");

        if (strSplitname.length > 0) {
            // A stored name of two words, such as a first and a last name, produces a hint made of
            // the first word followed by " What You Looking for?".
            searchView.setQueryHint(strSplitname[0] + " What You Looking for?");

        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                Log.e("onQueryTextSubmit", newText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("onQueryTextChange", newText);
                // Swaps the magnifier for a back arrow while text is present. An empty query also
                // reloads at once, so the full list returns without waiting.
                if (newText.length() > 0) {
                    searchIcon.setImageResource(R.drawable.ic_back_searchview);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_searchview);
                    getNearBusinesses();
                }
                final Handler handler = new Handler();

                // Stored before the delayed reload so the posted getNearBusinesses reads the
                // latest text. Each change posts its own reload 300 ms later.
                searchText = newText;
                handler.removeCallbacksAndMessages(null);
                // Reload the list shortly after the query text changes
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNearBusinesses();
                    }
                }, 300);

                return true;
            }
        });

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // be shown. The posted task runs after onCreateView returns, by which time businessModels
        // and listAdapter below exist.
        mSwipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        getNearBusinesses();
                    }
                }
        );


        // Looks up the same close button that got a click listener above, disables it and removes
        // its image.
        ImageView closeCross = searchView.findViewById(R.id.search_close_btn);
        closeCross.setEnabled(false);
        closeCross.setImageDrawable(null);


        businessModels = new ArrayList<>();
        // The adapter receives businessModels itself, which is why getNearBusinesses refills that
        // list instead of assigning a new one.
        listAdapter = new BusinessesAdapter(getActivity(), businessModels, 2);

        return v;
    }

    public void getNearBusinesses() {
        // Shows the spinner for every caller, including the search box and onResume, not only
        // pull-to-refresh. Each branch of the completion handler turns it off again.
        mSwipeRefreshLayout.setRefreshing(true);
        Log.e("filterParams", "" + filterParams);

        // A radius of 0, which is also the default when none is stored, disables the distance
        // check below. Any other value is a limit in whole kilometres.
        int radius = Prefs.getInt("radius", 0);
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (filterParams.length() > 0) {
            filterslist.clear();
            // Rebuilds the type list from the comma-joined string. For example, "3,7" becomes
            // ["3", "7"]. Ids are compared later as text against each document's btypeId.
            String[] filterArray = filterParams.split(",");
            for (int i = 0; i < filterArray.length; i++) {
                filterslist.add(filterArray[i]);
            }
        }
        // Fetches every business document and filters in the client, so the cost of each load
        // grows with the size of the collection.
        db.collection("Businesses").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Cleared only on success. A failed fetch leaves the previous results on
                    // screen.
                    businessModels.clear();
                    mSwipeRefreshLayout.setRefreshing(false);
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Documents without a businessName field are skipped entirely.
                        if (document.getData().containsKey("businessName")) {
                            String businessName = String.valueOf(document.getData().get("businessName"));
                            String btypeId = String.valueOf(document.getData().get("btypeId"));
                            if (!searchText.equals("")) {
                                businessName = businessName.toUpperCase();
                                // Upper-casing both sides makes the match case-insensitive. For
                                // example, "cafe" becomes "CAFE" and is found inside "CORNER
                                // CAFE".
                                searchText = searchText.toUpperCase();

                                if (businessName.contains(searchText)) {
                                    // distance returns whole kilometres truncated toward zero.
                                    // With radius 5, businesses at 4.9 km (4) and 5.9 km (5) pass,
                                    // and one at 6.0 km (6) does not. A missing or non-numeric
                                    // stored or document coordinate makes parseDouble throw.
                                    if (distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), "K") <= radius || radius == 0) {
                                        if (filterParams.equals("")) {
                                            // Builds the model from the raw fields. String.valueOf
                                            // turns a missing text field into "null". Latitude,
                                            // longitude, status and isrequest must parse as
                                            // numbers or the call throws. is_send_via_enable is
                                            // true only for the text "true", in any letter case.
                                            businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")), String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")), String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")), String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))), Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")), String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")), Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                        } else if (filterslist.contains(btypeId)) {
                                            businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")), String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")), String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")), String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))), Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")), String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")), Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                        }
                                    }
                                }
                            } else {
                                // Same radius and type rules as the search branch above, applied
                                // to every named document when no search text is set.
                                if (distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), "K") <= radius || radius == 0) {
                                    if (filterParams.equals("")) {
                                        businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")), String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")), String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")), String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))), Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")), String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")), Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                    } else if (filterslist.contains(btypeId)) {
                                        businessModels.add(new AddBusinessModel(document.getId(), String.valueOf(document.getData().get("businessName")), String.valueOf(document.getData().get("businessAddress")), String.valueOf(document.getData().get("btypeId")), String.valueOf(document.getData().get("businesstypeName")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("website")), String.valueOf(document.getData().get("onlineStatus")), String.valueOf(document.getData().get("payment")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), Integer.parseInt(String.valueOf(document.getData().get("status"))), Integer.parseInt(String.valueOf(document.getData().get("isrequest"))), String.valueOf(document.getData().get("customers")), String.valueOf(document.getData().get("time")), String.valueOf(document.getData().get("expiration_date")), Boolean.parseBoolean(String.valueOf(document.getData().get("is_send_via_enable")))));
                                    }
                                }
                            }
                        }
                    }
                    // The empty check runs before sorting and trimming. Trimming never empties a
                    // non-empty list, so the outcome is the same.
                    if (businessModels.size() <= 0) {
                        // The toast needs the activity, which is gone once the user has left.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "No business found.", Toast.LENGTH_SHORT).show();
                        }
                        // When nothing matches, the adapter is not reset, so any rows from an
                        // earlier adapter setting stay visible beneath the empty text.
                        empty_text.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setAdapter(listAdapter);
                        empty_text.setVisibility(View.GONE);
                    }

                    // Sorts ascending by truncated kilometres from the stored location. Businesses
                    // in the same whole kilometre compare equal. The comparator re-reads and
                    // parses the stored coordinates on every comparison.
                    Collections.sort(businessModels, new Sortby_distance1());
                    // Keep only the 189 nearest businesses
                    ArrayList<AddBusinessModel> nearest = new ArrayList<>();
                    // Because the list was just sorted nearest first, copying indices 0 to 188
                    // keeps the closest 189. A list of 189 or fewer is left as it is.
                    if (businessModels.size() > 189) {
                        nearest.clear();
                        for (int i = 0; i < 189; i++) {
                            nearest.add(businessModels.get(i));
                        }

                        if (nearest.size() > 0) {
                            if (nearest.size() > 0) {
                                businessModels.clear();
                                businessModels.addAll(nearest);


                            }
                        }
                    }
                    // Setting the adapter again makes the RecyclerView bind the refilled and
                    // trimmed businessModels from scratch.
                    recyclerView.setAdapter(listAdapter);

                    // Listeners are re-registered after every successful load. Each registration
                    // replaces the adapter's previous handler.
                    listAdapter.setClickListener(new BusinessesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, AddBusinessModel obj, int position) {
                            // Status 1 goes to the messaging path and any other status opens the
                            // dialer. A status-1 business whose number does not start with "+" or
                            // "0", or whose messaging package is missing, gets no action.
                            if (obj.getStatus() == 1) {

                                String package_name = Prefs.getString("package", "");
                                if (obj.getMobile().startsWith("+") || obj.getMobile().startsWith("0") || obj.getMobile().startsWith("00")) {
                                    if (isPackageExisted(package_name)) {
                                        String msgtxt = "Hello " + obj.getBusinessName() + ",\nI Just Found you on *RANGE BROADCAST* I have some Query. Can you Please Help me? Thank You!.";
                                        // Every "+" is removed from the number before it is passed
                                        // on, together with the greeting built above and the
                                        // package name read at tap time.
                                        Needs.whatsapp_sendsms(getActivity(), obj.getMobile().replaceAll("[+]", ""), msgtxt, package_name);
                                    }
                                }
                            } else {
                                // ACTION_DIAL only opens the dialer with the number filled in. The
                                // user still places the call, so no call permission is needed.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + obj.getMobile()));
                                startActivity(intent);
                            }
                        }
                    });
                    listAdapter.setOnMoreButtonClickListener(new BusinessesAdapter.OnMoreButtonClickListener() {
                        @Override
                        public void onItemClick(View view, AddBusinessModel obj, int position) {
                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                            intent.putExtra("ispandingverification", true);
                            // Reads the phone number by position from businessModels, which is the
                            // list the adapter was built over, rather than from obj.
                            intent.putExtra("phone", businessModels.get(position).getMobile());
                            startActivity(intent);
                        }
                    });

                } else {
                    Log.d(TAG, "Error getting documents: ", task.getException());
                    // Failure only logs and stops the spinner. The user is not told, and the list
                    // is left unchanged.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private String buildUrl(double latitude, double longitude, String googleApiKey) {
        // Builds a relative Google Places nearby-search request. The radius defaults to 5 here,
        // and a stored 0 is also treated as 5, unlike getNearBusinesses, where 0 means no limit.
        int radius = Prefs.getInt("radius", 5);

        if(radius==0)
        {
            radius=5;
        }
        // Converts kilometres to the metres the Places API expects. For example, a stored 3
        // becomes 3000.
        radius=radius*1000;
        Log.e("radious",String.valueOf(radius));
        String api_url = "api/place/nearbysearch/json?";
        String location = Double.toString(latitude) + "," + Double.toString(longitude);
        String location_url = "&location=" + location;
        String radius_url = "&radius=" + radius;
        // The type is lower-cased and the search text is appended as typed. The key is appended
        // last.
        String type_url = "&types=" + placeType.toLowerCase();
        String name = "&name=" + searchText;
        String sensor = "&sensor=false";
        String key = "&key=" + googleApiKey;

        return api_url + location_url + radius_url + type_url + name + sensor + key;
    }

    public void whatsapp_sendsms(Context activity, String number, String message, String selectedPackage) {
        String url = null;
        PackageManager packageManager = activity.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // Only the message is URL-encoded. The number is placed into the query string as
            // given, so callers pass it already stripped of "+".
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(message, "UTF-8");
            // Restricting the intent to the chosen package sends the link to that app instead of a
            // browser. resolveActivity returning null means no matching app, and then nothing is
            // started.
            i.setPackage(selectedPackage);
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                activity.startActivity(i);
            }
        } catch (Exception e) {
            // Failures, including an unsupported encoding or a start failure, are only printed, so
            // the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Installation check: getPackageInfo throws NameNotFoundException for an unknown package,
     * which maps to false. Any successful lookup means installed.
     */
    public boolean isPackageExisted(String targetPackage) {
        // Uses getActivity, so this must only be called while the fragment is attached to an
        // activity.
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public ProgressHUD showPD() {
        // Keeps the dialog in pd so later code can close it. The boolean arguments are passed
        // straight to ProgressHUD.show.
        pd = ProgressHUD.show(getActivity(), this.getString(R.string.please_wait), true, false);
        return pd;
    }

    /**
     * Orders Places results by truncated kilometre distance from the stored location. The result's
     * latitude and longitude are strings and are parsed on each comparison.
     */
    class Sortby_distance implements Comparator<Results> {
        @Override
        public int compare(Results val1, Results val2) {
            return Float.compare(distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(val1.getGeometry().getLocation().getLat()), Double.parseDouble(val1.getGeometry().getLocation().getLng()), "K"),
                    distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(val2.getGeometry().getLocation().getLat()), Double.parseDouble(val2.getGeometry().getLocation().getLng()), "K"));
        }
    }

    class Sortby_distance1 implements Comparator<AddBusinessModel> {
        @Override
        public int compare(AddBusinessModel val1, AddBusinessModel val2) {
            // Same ordering for businesses, whose coordinates are already doubles. The int
            // distances are widened for Float.compare.
            return Float.compare(distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), val1.getLatitude(), val1.getLongitude(), "K"),
                    distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), val2.getLatitude(), val2.getLongitude(), "K"));
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2 seconds before reloading. The spinner started by the pull gesture stays visible
        // until the load completes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNearBusinesses();
            }
        }, 2000);
    }

    /**
     * Click handler for rows of the search adapter. It acts only for numbers starting with "+" or
     * "0" and only when the package read into pkg_name is installed.
     */
    SearchBusinessAdapter.OnItemClickListener onItemClickListener = new SearchBusinessAdapter.OnItemClickListener() {
        @Override
        public void onClickViewItem(DataItem obj) {
            if (obj.getContactNumber().startsWith("+") || obj.getContactNumber().startsWith("0") || obj.getContactNumber().startsWith("00")) {
                if (isPackageExisted(pkg_name)) {
                    MainActivity.openWhatsApp(getActivity(), obj.getContactNumber().replaceAll("[+]", ""), pkg_name);

                }
            }
        }
    };


    @Override
    public void onClick(View view) {
        // Opens the business type picker. The chosen ids are read back in onResume from
        // MainActivity.selectedBusinessTypeArrayList when this fragment returns to the foreground.
        if (view == btn_filter) {
            Intent intent = new Intent(getActivity(), FilterBusinessActivity.class);
            intent.putExtra("name", "Select Business type");
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideKeyboard(getActivity());
        // Runs on every resume, including the first one after onCreateView, so the list is
        // reloaded each time the screen returns to the foreground.
        if (MainActivity.selectedBusinessTypeArrayList != null && MainActivity.selectedBusinessTypeArrayList.size() > 0) {
            filterParams = "";
            for (int i = 0; i < MainActivity.selectedBusinessTypeArrayList.size(); i++) {
                filterParams = filterParams + (MainActivity.selectedBusinessTypeArrayList.get(i)) + ",";
            }
            // Drops the trailing comma added by the loop. For example, ids 3 and 7 produce "3,7,"
            // and then "3,7". The size check above keeps this from running on an empty string.
            filterParams = filterParams.substring(0, filterParams.length() - 1);
            getNearBusinesses();
        } else {
            // No selection clears the type filter, so the reload keeps businesses of every type.
            filterParams = "";
            getNearBusinesses();
        }

    }

    /**
     * Great-circle distance by the spherical law of cosines. A unit of "K" gives kilometres, "N"
     * nautical miles and anything else statute miles. The result is cast to int, so it is
     * truncated toward zero.
     */
    private int distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Exactly equal points return 0 at once. This also avoids calling acos on a sum that
        // rounding can push just above 1, where it returns NaN.
        if (lat1 == lat2 && lon1 == lon2) {
            return 0;
        } else {
            double theta = lon1 - lon2;
            double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
            dist = Math.acos(dist);
            dist = Math.toDegrees(dist);
            // One degree of arc is 60 nautical miles, and 1.1515 converts them to statute miles.
            // For two points on the equator 1° of longitude apart, the arc is 1°, giving 69.09
            // miles, 111.19 km and 111 after truncation.
            dist = dist * 60 * 1.1515;
            // The unit is compared by reference with ==, so only the string constants "K" and "N"
            // select a conversion. Every caller here passes the literal "K".
            if (unit == "K") {
                dist = dist * 1.609344;
            } else if (unit == "N") {
                dist = dist * 0.8684;
            }
            return (int) dist;
        }
    }

}
