/*
 * Everything the app reads at start-up is put in place before startMain, since MainActivity's
 * first loads run inside it: the backend URL property, the Firestore seed, the permissions, the
 * installed app, the phone's rows, the picture and the last location. The screen property then
 * picks one of two paths, a tab selected in place or a side-menu row whose started activity is
 * built in its stead. Both paths end the same way: about two seconds of looper time, the texts of
 * the shown view printed through texts, and the decor view drawn into a bitmap written as a PNG.
 */
package com.app.rangebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.rangebroadcast.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: runs the app in Robolectric, its host here. It plays the
 * host's part (WhatsApp installed, a last known location and its city, the permissions granted, a few
 * calls and contacts and a saved picture on the phone, the backend and Firestore stand-ins up), creates
 * MainApplication and MainActivity as Android does, opens the tab or side-menu screen named by -Dscreen
 * (a tab title, or "menu:" and a side-menu row), prints the texts the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestSupport.CityGeocoder.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(0);
        System.setProperty("api.base_url", backend.url());
        TestSupport.seedFirestore();
        // Granted before the activity starts, so its first permission checks already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
        TestSupport.installWhatsApp("com.whatsapp");
        TestPhone phone = TestPhone.install();
        // Call dates are one hour, two hours and one day before the run (3600000, 7200000 and
        // 86400000 ms).
        long now = System.currentTimeMillis();
        phone.call("Asha Patel", "+15550100201", now - 3600000, CallLog.Calls.INCOMING_TYPE);
        // A call with a null name, whose number is not among the contacts added below.
        phone.call(null, "+15550100204", now - 7200000, CallLog.Calls.MISSED_TYPE);
        phone.call("Ravi Shah", "+15550100202", now - 86400000, CallLog.Calls.OUTGOING_TYPE);
        // A null account type; each add makes one raw contact row in TestPhone, with its number in
        // both data1 and number.
        phone.add(null, "Asha Patel", "+15550100201");
        phone.add(null, "Ravi Shah", "+15550100202");
        phone.add(null, "Meera Joshi", "+15550100203");
        // An 8×8 one-colour PNG written under RANGE-BROADCAST on external storage by
        // StoriesTest.png, which also makes the folder.
        StoriesTest.png(new File(Environment.getExternalStorageDirectory(), "RANGE-BROADCAST/picture.png"), Color.rgb(30, 90, 200));
        // The latitude and longitude properties override the defaults. CityGeocoder answers the
        // same locality whatever the coordinates.
        TestSupport.locateAt(Double.parseDouble(System.getProperty("latitude", "23.0225")), Double.parseDouble(System.getProperty("longitude", "72.5714")));

        Activity activity = TestSupport.startMain(null);
        String screen = System.getProperty("screen", "Chat");
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". Position 0
        // stays when no tab title matches.
        String page = "android:switcher:" + R.id.viewpager + ":0";
        // substring(5) drops the five-character "menu:" prefix, so "menu:X" looks for a row whose
        // texts contain "X".
        if (screen.startsWith("menu:")) {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            shadowOf(getMainLooper()).idle();
            RecyclerView menu = activity.findViewById(R.id.side_menu);
            // Only rows laid out as children are searched, and every matching row is clicked, not
            // only the first.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (texts(menu.getChildAt(i)).contains(screen.substring(5))) {
                    menu.getChildAt(i).findViewById(R.id.parent).performClick();
                }
            }
            // Requires that a row matched and started an activity; that activity is built through
            // setup and replaces the one whose texts and shot are taken.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } else {
            TabLayout tabs = activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Titles compare ignoring case, so "chat" selects a tab titled "Chat". The page
                // tag then follows that tab's position.
                if (screen.equalsIgnoreCase(String.valueOf(tabs.getTabAt(i).getText()))) {
                    tabs.getTabAt(i).select();
                    page = "android:switcher:" + R.id.viewpager + ":" + i;
                }
            }
        }
        // Twenty rounds of a 100 ms thread sleep plus 100 ms of looper time give background loads
        // about two seconds on both clocks.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // A tab prints its own page: the pager keeps its neighbours' views too.
        View shown = activity instanceof MainActivity
                ? ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(page).getView() : root;
        System.out.println("=== " + screen + " ===\n" + texts(shown));
        // Sized from the laid-out decor view. At xhdpi a 360×640 dp window is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A cross-fade (Glide's) starts at its first draw: draw once, let it run, then draw the shot.
        root.draw(new Canvas(bitmap));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // The png property can redirect the output. FileOutputStream makes no folders, so the
        // target's folder must already exist.
        File png = new File(System.getProperty("png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Reached only if every step above succeeded.
        backend.stop();
    }

    /**
     * Walks the tree depth-first and skips any view for which isShown is false; isShown is false
     * when the view or an ancestor is not VISIBLE, so a hidden branch is dropped whole. A
     * TextView, including buttons and edit fields, contributes its trimmed text and a newline, and
     * a blank one contributes nothing. A ViewGroup contributes its children's results in child
     * order. For example, a visible group holding " Hi " and an empty label gives "Hi\n".
     */
    static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            return text.isEmpty() ? "" : text + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
