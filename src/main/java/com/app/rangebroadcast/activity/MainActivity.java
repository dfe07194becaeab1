/*
 * Hosts the main tabbed screen and a side menu, and on each start loads stored settings into
 * public statics that other screens read. onCreate first runs writeStartPrefs. That copies area
 * codes from Prefs, picks and stores the messaging package, and sets theme_change from it. It also
 * stores the last known location once fine-location permission is granted, now or through
 * onRequestPermissionsResult, and refreshes the user's business flags from the Firestore
 * Businesses collection in the background. onCreate then builds the toolbar, a pager of seven
 * fragments titled from TITLES, and the drawer menu whose rows start other activities.
 */
package com.app.rangebroadcast.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.SideMenuAdapter;
import com.app.rangebroadcast.fragment.Calls;
import com.app.rangebroadcast.fragment.Chat;
import com.app.rangebroadcast.fragment.Contacts;
import com.app.rangebroadcast.fragment.NearBusiness;
import com.app.rangebroadcast.fragment.Needs;
import com.app.rangebroadcast.fragment.Stories;
import com.app.rangebroadcast.module.NavigationModel;
import com.app.rangebroadcast.my_collections.CollectionImages;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * True when the stored package equals Constant.WHATSAPP_FOR_BUSINESS; it is recomputed by
     * writeStartPrefs on every onCreate of this activity.
     */
    public static boolean theme_change = false;
    /**
     * Static, so it lives for the whole process; this class neither fills nor clears it, and
     * likewise the list below.
     */
    public static ArrayList<String> selectedBusinessTypeArrayList = new ArrayList<>();
    public static ArrayList<String> selectedPaymentTypeArrayList = new ArrayList<>();
    /**
     * Copied from Prefs on each start: codeArea stays null when nothing was saved, while
     * codeAreaCountry falls back to an empty string.
     */
    public static String codeArea, codeAreaCountry;

    /**
     * Tab titles in pager order; the array length is the page count, so a new title also needs a
     * case in getItem, or its index falls to the default page.
     */
    static final String[] TITLES = {"Chat", "Calls", "Contacts", "Near Business", "Needs", "Stories", "Collection"};
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and pager exist, so theme_change and the area codes are set
        // before any page fragment is built; only the Firestore part finishes later.
        writeStartPrefs();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Chat shows the saved recent chats as soon as its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                // The callback was registered with false, meaning not recursive, so only fragments
                // held directly by this activity's manager, such as the pager pages, reach this
                // check.
                if (f instanceof Chat) {
                    Chat.adapterAllChatContacts(MainActivity.this);
                }
            }
        }, false);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter asks getItem only when the page's fragment is not already in the
        // manager, so each case must build a fresh instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Chat();
                    case 1:
                        return new Calls();
                    case 2:
                        return new Contacts();
                    case 3:
                        return new NearBusiness();
                    case 4:
                        return new Needs();
                    case 5:
                        return new Stories();
                    default:
                        // Position 6, the last title, lands here.
                        return new CollectionImages();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        setupSideMenu();
    }

    void writeStartPrefs() {
        codeArea = Prefs.getString("codeArea", null);
        codeAreaCountry = Prefs.getString("codeAreaCountry", "");
        // The package is chosen only while nothing is stored, preferring
        // Constant.WHATSAPP_FOR_BUSINESS when it is installed; later starts keep the saved choice.
        if (Prefs.getString("package", "").equals("")) {
            Prefs.putString("package", isPackageExisted(Constant.WHATSAPP_FOR_BUSINESS) ? Constant.WHATSAPP_FOR_BUSINESS : Constant.WHATSAPP);
        }
        theme_change = Prefs.getString("package", "").equals(Constant.WHATSAPP_FOR_BUSINESS);

        // With permission already granted the location is written at once; otherwise request code
        // 1 is used and onRequestPermissionsResult writes it after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            writeLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Matches on the stored mobile number, an empty string when none is saved; the result
        // arrives asynchronously and only updates Prefs, never views.
        FirebaseFirestore.getInstance().collection("Businesses").whereEqualTo("mobile", Prefs.getString("mobile_number", ""))
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshots) {
                // Written even for zero results, so a number with no business resets an earlier
                // true.
                Prefs.putBoolean("isBusinessExist", snapshots.size() > 0);
                // With several matches each document overwrites the last one's values, so the last
                // returned wins; with none, earlier business_id and business_name stay in Prefs.
                for (QueryDocumentSnapshot document : snapshots) {
                    Prefs.putString("business_id", document.getId());
                    Prefs.putString("business_name", document.getString("businessName"));
                    // status is compared as text, so both the number 1 and the string "1" count as
                    // verified, while a missing field becomes "null" and counts as not verified.
                    Prefs.putBoolean("is_business_verified", String.valueOf(document.get("status")).equals("1"));
                    // Boolean.TRUE.equals treats a missing or non-boolean field as false instead
                    // of failing on unboxing.
                    Prefs.putBoolean("is_send_via_enable", Boolean.TRUE.equals(document.get("is_send_via_enable")));
                }
            }
        });
    }

    /**
     * Stores the first non-null last known fix among the enabled providers, in the order
     * getProviders returns them; if none has a fix, earlier latitude and longitude stay. Both are
     * saved as strings, and SearchBusinessActivity reads them back with "0.0" as the default.
     */
    void writeLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                Prefs.putString("latitude", String.valueOf(location.getLatitude()));
                Prefs.putString("longitude", String.valueOf(location.getLongitude()));
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested under code 1;
        // a denial stores no location.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            writeLocation();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false.
     */
    boolean isPackageExisted(String pkg) {
        try {
            getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void setupSideMenu() {
        // Rows built with 1 as the second argument, positions 0 and 3, have no case in the click
        // switch; the cases below depend on this exact order, so reordering rows changes which
        // screen opens.
        final ArrayList<NavigationModel> items = new ArrayList<>();
        items.add(new NavigationModel("Account", 1));
        items.add(new NavigationModel("Login / Change number", 0));
        items.add(new NavigationModel("My business profile", 0));
        items.add(new NavigationModel("Businesses", 1));
        items.add(new NavigationModel("Search businesses", 0));
        items.add(new NavigationModel("Verified businesses", 0));
        items.add(new NavigationModel("Pending verification", 0));
        items.add(new NavigationModel("Businesses by payment method", 0));
        SideMenuAdapter adapter = new SideMenuAdapter(this, items, 0);
        adapter.setClickListener(new SideMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NavigationModel obj, int position) {
                Intent intent;
                switch (position) {
                    case 1:
                        intent = new Intent(MainActivity.this, GetPhoneNumberActivity.class);
                        // The isfromprofile extra is added only when isvalidlogin is stored as
                        // true.
                        if (Prefs.getBoolean("isvalidlogin", false)) {
                            intent.putExtra("isfromprofile", true);
                        }
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, ProfileActivity.class);
                        // Opens the profile for the user's own stored mobile number.
                        intent.putExtra("phone", Prefs.getString("mobile_number", ""));
                        intent.putExtra("ispandingverification", false);
                        break;
                    case 4:
                        intent = new Intent(MainActivity.this, SearchBusinessActivity.class);
                        break;
                    case 5:
                    case 6:
                        intent = new Intent(MainActivity.this, BusinessActivity.class);
                        intent.putExtra("status", 1);
                        // ispending is sent as the text "true" or "false", true only for row 6;
                        // both rows send status 1 and their row label as the name extra.
                        intent.putExtra("ispending", String.valueOf(position == 6));
                        intent.putExtra("name", obj.getName());
                        break;
                    case 7:
                        intent = new Intent(MainActivity.this, FilterBusinessActivity.class);
                        intent.putExtra("ispaymentmethod", true);
                        intent.putExtra("name", "Select Payment type");
                        break;
                    default:
                        // Heading rows and any unmatched position return here, before
                        // closeDrawers, so the drawer stays open and nothing starts.
                        return;
                }
                drawerLayout.closeDrawers();
                startActivity(intent);
            }
        });
        RecyclerView sideMenu = findViewById(R.id.side_menu);
        sideMenu.setLayoutManager(new LinearLayoutManager(this));
        sideMenu.setAdapter(adapter);
    }

    /**
     * Opens a chat with no text by passing an empty message on to Needs.whatsapp_sendsms.
     */
    public static void openWhatsApp(Context context, String number, String pkg) {
        Needs.whatsapp_sendsms(context, number, "", pkg);
    }

    public static void whatsapp_sendsms(Context context, String number, String message, String pkg) {
        Needs.whatsapp_sendsms(context, number, message, pkg);
    }
}
