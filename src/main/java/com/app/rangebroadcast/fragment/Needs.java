/*
 * Shows nearby profiles that have posted an active need, and lets the user message one of them
 * through the app whose package name is stored under "package". onCreateView wires up the search
 * box, pull-to-refresh and list, then posts a first load. onResume rebuilds the category filter
 * from MainActivity and reloads, and typing, clearing and pulling also reload. getData
 * reverse-geocodes the stored location to a city on a worker thread and queries the Firestore
 * "Profiles" collection for that city. It keeps active needs that pass the text, radius and
 * category tests, sorts them by distance and caps them at 189; the results callback reads
 * searchText and filterParams when results arrive, not when the load began.
 */
package com.app.rangebroadcast.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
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

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.FilterBusinessActivity;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.adapter.NeedsAdapter;
import com.app.rangebroadcast.adapter.SearchBusinessAdapter;
import com.app.rangebroadcast.module.AddProfile;
import com.app.rangebroadcast.module.BusinessByDistance.Response;
import com.app.rangebroadcast.module.NeedModel;
import com.app.rangebroadcast.module.models.Results;
import com.app.rangebroadcast.util.AlertMessages;
import com.app.rangebroadcast.util.CommonUtils;
import com.app.rangebroadcast.util.Prefs;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own pull-to-refresh listener (onRefresh) and as the click listener of the filter
 * button (onClick).
 */
public class Needs extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "NearBusiness";
    private static boolean s_persistenceInitialized = false;
    Response responseData;
    RecyclerView recyclerView;
    NeedsAdapter listAdapter;
    SearchBusinessAdapter searchBusinessAdapter;
    AlertMessages messages;
    public LinearLayout bnr1;
    private Gson gson;
    /**
     * Category ids split out of filterParams by getData; it is refilled only when filterParams is
     * non-empty and consulted only in that case.
     */
    ArrayList<String> filterslist = new ArrayList<>();
    ArrayList<Results> myPlaces_list = new ArrayList<>();
    /**
     * Handed to NeedsAdapter when the adapter is built; getData clears and refills this same list
     * and then resets the adapter so the list rebinds.
     */
    ArrayList<AddProfile> profiles_list;
    TextView empty_text;
    private DocumentSnapshot lastVisible;
    ImageView btn_filter;
    boolean isSearchEnabled;
    SearchView searchView;
    /**
     * Latest query text; "" turns off text matching in getData, and a non-empty value is stored
     * back in upper case during a load.
     */
    String searchText = "";
    private boolean isScrolling = false;
    private boolean isLastItemReached = false;
    String pkg_name = "";
    /**
     * Comma-joined category ids such as "3,7", or "" for no category filter; built in onResume.
     */
    String filterParams = "";
    double lat = 0.0;
    double lng = 0.0;
    ImageView searchIcon;
    SwipeRefreshLayout mSwipeRefreshLayout;
    // Shared so that each keystroke cancels the previously scheduled search
    private final Handler searchHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_needs, container, false);
        bnr1 = view.findViewById(R.id.unitads);
        empty_text = view.findViewById(R.id.empty_text);
        btn_filter = view.findViewById(R.id.btn_filter);
        searchView = view.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search by Name");
        pkg_name = Prefs.getString("package", "");
        btn_filter.setOnClickListener(this);
        isSearchEnabled = false;
        searchIcon = searchView.findViewById(R.id.search_mag_icon);
        // Clearing the query fires onQueryTextChange with "", which swaps the icon back and
        // reloads.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
            }
        });
        // The magnifier doubles as the clear control, because the real close button is blanked
        // below.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
            }
        });
        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackgroundColor(Color.parseColor("#ffffff"));
        recyclerView = view.findViewById(R.id.RecyclerViewList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(searchBusinessAdapter);
        // Touching the list hides the keyboard; returning false leaves the event to the
        // RecyclerView so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(getActivity());
                return false;
            }
        });
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);


        // The hint uses the first whitespace-separated word of the stored "Pname"; an empty name
        // gives an empty first word and the hint starts with a space.
        String strwords[] = Prefs.getString("Pname", "").split("\\s+");
        if (strwords.length>0)
        searchView.setQueryHint(strwords[0]+" Willing to Help?");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.e("onQueryTextSubmit", s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.e("onQueryTextChange", s);
                searchText = s;
                // Non-empty text shows the back-arrow icon; empty text starts a load at once, and
                // the debounced load below runs as well.
                if (s.length()>0) {
                    searchIcon.setImageResource(R.drawable.ic_back_searchview);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_searchview);
                    getData();
                }
                // Cancels any pending search before scheduling a new one, so typing "abc" within
                // 300 ms triggers a single load after the last key.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 300);
                return true;
            }
        });

        // Posting defers the first load until the view is attached, and until after listAdapter is
        // built at the end of this method, which getData needs for its click listener.
        mSwipeRefreshLayout.post(new Runnable() {
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getData();
            }
        });
        // The close button is disabled and given no image, so only the magnifier icon clears the
        // query.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setEnabled(false);
        closeButton.setImageDrawable(null);
        profiles_list = new ArrayList<AddProfile>();
        listAdapter = new NeedsAdapter(getActivity(), profiles_list,2);
        return view;
    }


    /**
     * Orders profiles by ascending whole-kilometre distance from the stored
     * "latitude"/"longitude", re-reading Prefs on each comparison. Collections.sort is stable, so
     * profiles with the same truncated distance keep their query order.
     */
    class Sortby_distance1 implements Comparator<AddProfile> {

        @Override
        public int compare(AddProfile o1, AddProfile o2) {
            return Float.compare(distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), o1.getLatitude(),o1.getLongitude(), "K") , distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), o2.getLatitude(),o2.getLongitude(), "K"));
        }
    }

    /**
     * Shows the spinner, turns filterParams into filterslist, then does the geocoding and
     * Firestore query on a new thread, and the success callback rebuilds profiles_list. Each call
     * also re-registers the item click listener on listAdapter. Overlapping calls each clear and
     * refill the same list when their results land.
     */
    public void getData() {
        // A load that is due after the user has left has no screen to fill.
        if (getActivity() == null) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // A radius of 0 means no distance limit; both filters below accept every document when
        // radius == 0.
        int radius = Prefs.getInt("radius", 0);
        // Splitting "3,7" gives ["3","7"]; entries are compared as strings with the category id of
        // each need.
        if (filterParams.length() > 0) {
            filterslist.clear();
            String[] parts = filterParams.split(",");
            for (int i = 0; i < parts.length; i++) {
                filterslist.add(parts[i]);
            }
        }
        // If reverse geocoding throws or finds nothing, city stays "". The query then matches only
        // profiles whose city equals "". Geocoding may go to the network, so it runs off the main
        // thread; the query's listeners run on the main thread.
        final Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = null;
                try {
                    addresses = gcd.getFromLocation(Double.parseDouble(Prefs.getString("latitude", "0.0")), Double.parseDouble(Prefs.getString("longitude", "0.0")), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String city = "";
                if (addresses != null && addresses.size() > 0) {
                    city = addresses.get(0).getLocality();
                }

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                db.collection("Profiles").whereEqualTo("city",city)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                profiles_list.clear();
                                mSwipeRefreshLayout.setRefreshing(false);
                                for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                                    // "needs" is turned into text with String.valueOf and parsed as JSON.
                                    // Values of five characters or fewer, including "null", are skipped
                                    // before needModel is read. A profile with no location has no distance,
                                    // so it is skipped too.
                                    if (document.getData().containsKey("needs") && document.getData().get("latitude") != null && document.getData().get("longitude") != null) {
                                        String need= String.valueOf(document.getData().get("needs"));
                                        NeedModel needModel=new Gson().fromJson(need,NeedModel.class);
                                        if (need.length() > 5) {
                                            String id= String.valueOf( needModel.getCategory_id());
                                            String title= String.valueOf(needModel.getTitel());
                                            String des = String.valueOf(needModel.getDec());

                                            // Only needs whose status is "1" are listed. With
                                            // search text, both title and description are matched
                                            // in upper case, so the search ignores case.
                                            if ( needModel.getStatus().equals("1") ) {
                                                if (!searchText.equals("")) {
                                                    title = title.toUpperCase();
                                                    des = des.toUpperCase();
                                                    searchText = searchText.toUpperCase();
                                                    // Text must appear in the title or description, and
                                                    // the profile must lie within radius km unless
                                                    // radius is 0. Example: a radius of 10 accepts a
                                                    // computed 10.8 km, because distance truncates it to
                                                    // 10.
                                                    if ((title.contains(searchText) || des.contains(searchText))
                                                            && ((distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), "K") <= radius || radius == 0))) {
                                                        // With no category filter every match is added;
                                                        // otherwise the need's category_id must be one of
                                                        // the selected ids.
                                                        if (filterParams.equals("")) {
                                                            if (need.length() > 5) {
                                                                profiles_list.add(new AddProfile(document.getId(), String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("email")), String.valueOf(document.getData().get("gender")), String.valueOf(document.getData().get("dob")), String.valueOf(document.getData().get("inversary")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("needs")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude")))));
                                                            }
                                                        } else {
                                                            if (filterslist.contains(id) && need.length() > 5) {
                                                                profiles_list.add(new AddProfile(document.getId(), String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("email")), String.valueOf(document.getData().get("gender")), String.valueOf(document.getData().get("dob")), String.valueOf(document.getData().get("inversary")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("needs")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude")))));
                                                            }
                                                        }
                                                    }
                                                } else if ((distance(Double.parseDouble(Prefs.getString("latitude", "0.00")), Double.parseDouble(Prefs.getString("longitude", "0.00")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude"))), "K") <= radius || radius == 0)) {
                                                    if (filterParams.equals("")) {
                                                        if (need.length() > 5) {
                                                            profiles_list.add(new AddProfile(document.getId(), String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("email")), String.valueOf(document.getData().get("gender")), String.valueOf(document.getData().get("dob")), String.valueOf(document.getData().get("inversary")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("needs")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude")))));
                                                        }
                                                    } else {
                                                        if (filterslist.contains(id) && need.length() > 5) {
                                                            profiles_list.add(new AddProfile(document.getId(), String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("mobile")), String.valueOf(document.getData().get("email")), String.valueOf(document.getData().get("gender")), String.valueOf(document.getData().get("dob")), String.valueOf(document.getData().get("inversary")), String.valueOf(document.getData().get("city")), String.valueOf(document.getData().get("needs")), String.valueOf(document.getData().get("image")), Double.parseDouble(String.valueOf(document.getData().get("latitude"))), Double.parseDouble(String.valueOf(document.getData().get("longitude")))));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // An empty result shows the empty-state text; the adapter is still
                                // set below, so the list shows no rows.
                                if (profiles_list.size() <= 0) {
                                    empty_text.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setAdapter(listAdapter);
                                    empty_text.setVisibility(View.GONE);
                                }
                                // Sorting before the cut keeps the nearest entries: 250 matches
                                // become the 189 closest, and 150 matches are left as they are.
                                Collections.sort(profiles_list, new Sortby_distance1());
                                ArrayList<AddProfile> nearest = new ArrayList<>();
                                if (profiles_list.size() > 189) {
                                    nearest.clear();
                                    for (int i = 0; i < 189; i++) {
                                        nearest.add(profiles_list.get(i));
                                    }
                                    if (nearest.size() > 0) {
                                        if (nearest.size() > 0) {
                                            profiles_list.clear();
                                            profiles_list.addAll(nearest);
                                        }
                                    }
                                }
                                // Re-sorts the already ordered list and re-attaches the adapter so
                                // the view picks up the refilled profiles_list.
                                Collections.sort(profiles_list, new Sortby_distance1());
                                recyclerView.setAdapter(listAdapter);
                                                   }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure( Exception e) {
                                mSwipeRefreshLayout.setRefreshing(false);
                                Log.e(TAG, e.toString());
                            }
                        });
            }
        }).start();
        // Tapping a profile opens a chat with its mobile number and a canned greeting, but only
        // when the package stored under "package" is installed; otherwise the tap does nothing.
        listAdapter.setClickListener(new NeedsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( View view,  AddProfile profile, int pos) {
                String package_name = Prefs.getString("package", "");
                String text = "Hello " + profile.getName() + ",\n" + "I just connected from *RANGE BROADCAST* to help you on your recent Need.";
                boolean app_installed = isPackageExisted(package_name);
                if (app_installed) {
                    whatsapp_sendsms(getActivity(),profile.getMobile(), text, package_name);
                }
            }
        });
    }

    /**
     * Joins the selected business types into filterParams, e.g. ["3","7"] becomes "3,7," and then
     * "3,7" once the trailing comma is cut, and reloads. With no selection the filter is cleared
     * and the list reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.hideKeyboard(getActivity());
        if (MainActivity.selectedBusinessTypeArrayList != null && MainActivity.selectedBusinessTypeArrayList.size() > 0) {
            filterParams = "";
            for (int i = 0; i < MainActivity.selectedBusinessTypeArrayList.size(); i++) {
                filterParams = filterParams + MainActivity.selectedBusinessTypeArrayList.get(i) + ",";
            }
            filterParams = filterParams.substring(0, filterParams.length() - 1);
            getData();
        } else {
            filterParams = "";
            getData();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    public boolean isPackageExisted(String targetPackage) {
         PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * The spinner from the pull gesture stays visible during the 2-second wait; getData then hides
     * it when the query succeeds or fails.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 2000);
    }

    /**
     * Opens the business-type picker; when the user returns, onResume reads
     * MainActivity.selectedBusinessTypeArrayList and reloads.
     */
    @Override
    public void onClick( View v) {
        Intent intent = new Intent(getActivity(), FilterBusinessActivity.class);
        intent.putExtra("name", "Select Business type");
        startActivity(intent);
    }

    /**
     * Great-circle distance by the spherical law of cosines: the central angle in degrees times 60
     * gives nautical miles, and times 1.1515 gives statute miles. Example: points one degree of
     * longitude apart on the equator give 1°, then 69.09 miles, then 111.19 km, returned as 111.
     * Identical points return 0 without calling acos.
     */
    private int distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        if ((lat1 == lat2) && (lon1 == lon2)) {
            return 0;
        } else {
            double theta = lon1 - lon2;
            double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
            dist = Math.acos(dist);
            dist = Math.toDegrees(dist);
            dist = dist * 60 * 1.1515;
            // The unit is compared by reference; callers pass the literal "K", and identical
            // string literals are the same interned object, so the kilometre branch is taken. Any
            // other unit string leaves the value in miles.
            if (unit == "K") {
                dist = dist * 1.609344;
            } else if (unit == "N") {
                dist = dist * 0.8684;
            }
            // The cast truncates, so 5.9 km becomes 5. With a radius of 5, every point closer than
            // 6 km passes the "<= radius" test.
            return (int) dist;
        }
    }

    /**
     * Builds a view intent whose URL carries the phone number and the UTF-8 URL-encoded message,
     * pinned to packagename. It starts the intent only if some activity in that package resolves
     * it. Any exception, such as an encoding failure, is printed and nothing is opened.
     */
    public static void whatsapp_sendsms( Context context, String number, String msg, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            String url;
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(msg, "UTF-8");
            i.setPackage(packagename);
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
