/*
 * Shared Robolectric helpers. Some play the device's part: installed activities with intent
 * filters, the last GPS location, granted permissions, the geocoder and the Firestore seed. Others
 * wait for asynchronous work or reach into screens, rows and dialogs. All waiting goes through
 * idle, which runs the main looper in several rounds with short sleeps between them, so that work
 * posted from other threads gets its turn. await and loadedFile poll on top of idle, and result,
 * startMain, openTab and grantRequested call it before reading what they return.
 */
package com.app.rangebroadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rangebroadcast.activity.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's part (installed apps, seeded stand-ins), waiting for callbacks, screens and rows. */
public class TestSupport {

    /** Firestore's stand-in, emptied and loaded from the seed file in stubs/. */
    public static void seedFirestore() {
        // Set before the reset. The path is relative to the working directory.
        System.setProperty("firestore.seed", "stubs/data/firestore-seed.json");
        FirebaseFirestore.reset();
    }

    /** Installs a messaging app whose chat screen opens api.whatsapp.com links. */
    public static void installWhatsApp(String pkg) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Only the https scheme is required, so any https ACTION_VIEW intent resolves to this
        // activity.
        filter.addDataScheme("https");
        install(pkg, "Conversation", filter);
    }

    /** Installs app pkg's activity pkg.name, which takes the filter's intents (DEFAULT category added). */
    public static void install(String pkg, String name, IntentFilter filter) {
        ShadowPackageManager shadow = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + "." + name);
        shadow.addActivityIfNotPresent(activity);
        // startActivity resolves implicit intents only to filters with DEFAULT. The caller's
        // filter object is changed in place.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadow.addIntentFilterForActivity(activity, filter);
    }

    /** The host's last known GPS location. */
    public static void locateAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Finds the activity's request for this permission among the screens it started, grants it and delivers the result as Android does. */
    public static void grantRequested(Activity activity, String permission) {
        Intent request = null;
        // Drains every started intent. The last one whose first requested permission matches is
        // kept; the others are dropped from the queue.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (names != null && names[0].equals(permission)) {
                request = next;
            }
        }
        // Granted before the result is delivered, so checks made in the result callback already
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    /** Runs the main looper until the stand-ins' callbacks and the views' posts have run. */
    public static void idle() {
        // Five rounds, each running the queue and then sleeping 20 ms, let other threads post
        // their callbacks between rounds. The final idleFor moves the clock 10 ms, so short
        // delayed posts run too.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Waits, up to that many seconds, until done holds; answers whether it does. */
    public static boolean await(int seconds, BooleanSupplier done) throws InterruptedException {
        // Makes seconds × 20 checks 50 ms apart; for example, 10 seconds allows 200. The final
        // check also counts a condition met during the last round.
        for (int n = 0; n < seconds * 20 && !done.getAsBoolean(); n++) {
            Thread.sleep(50);
            idle();
        }
        return done.getAsBoolean();
    }

    /** The view's drawable once it shows a loaded file, not a resource (up to 30 s: a first Glide load is slow here), else null. */
    public static Drawable loadedFile(ImageView view) throws InterruptedException {
        // getCreatedFromResId is at most 0 for drawables not made from a resource, so a
        // placeholder from resources does not count as loaded.
        return await(30, () -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0) ? view.getDrawable() : null;
    }

    /** A stand-in's task's result, once its callbacks have run. */
    public static <T> T result(Task<T> task) {
        idle();
        // Task.getResult throws unless the task has completed successfully.
        return task.getResult();
    }

    /** Starts MainActivity as Android does (intent may be null) and lets its first loads run. */
    public static MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Selects MainActivity's tab and answers its fragment of that type. */
    public static <T extends Fragment> T openTab(MainActivity activity, int index, Class<T> type) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        idle();
        // Returns the first fragment of that type among all the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a country picker and picks the row with this label in the list it shows. */
    public static void pickCountry(View picker, String label) {
        picker.performClick();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = countries.getListView();
        // Every row whose label matches is clicked. A label not found clicks nothing and does not
        // throw.
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(countries).clickOnItem(i);
            }
        }
    }

    /** Lays the list out tall enough for every row. */
    public static void layOut(RecyclerView list) {
        // Exactly 1080 by 6000 pixels, so holders are bound for rows beyond one screen, as row
        // requires.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /** The view of the list's row at that position. */
    public static View row(RecyclerView list, int position) {
        // Works only for positions that have a bound holder, which layOut or an idle after loading
        // provides.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The host's geocoder: the seed's city. ShadowGeocoder keeps its answer per instance, and Needs makes its own. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /** Whether the last lookup ran on the main thread. */
        static volatile boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Recorded on every lookup, for tests to read afterwards.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address address = new Address(Locale.US);
            // Always one US address with this locality, whatever the coordinates and maxResults.
            address.setLocality("Ahmedabad");
            return Collections.singletonList(address);
        }
    }
}
