/*
 * Starts MainActivity through TestSupport.startMain and checks what its start leaves behind: the
 * tab bar with Chat first and selected, the eight-entry side menu, and the values written to
 * Prefs. The location test shows the coordinates are written only once the fine-location
 * permission is granted, and with the same digits they were set with.
 */
package com.app.rangebroadcast;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheTabsChatFirstAndWritesTheStartPrefs() {
        // The seeded data and the stored number are set before the start because MainActivity
        // reads them while starting; with both in place, isBusinessExist is expected to come out
        // true.
        TestSupport.seedFirestore();
        Prefs.putString("mobile_number", "+15550100101");
        MainActivity activity = TestSupport.startMain(null);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Chat", tabs.getTabAt(0).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(activity.findViewById(R.id.RecyclerViewList) != null);
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.side_menu)).getAdapter().getItemCount());
        // No WhatsApp Business installed: the plain app is chosen.
        assertEquals(Constant.WHATSAPP, Prefs.getString("package", ""));
        assertTrue(Prefs.getBoolean("isBusinessExist", false));
    }

    @Test
    public void asksForTheLocationAndWritesItOnceGranted() {
        TestSupport.locateAt(23.0225, 72.5714);
        MainActivity activity = TestSupport.startMain(null);
        // Nothing is written while the permission request is still open.
        assertEquals("", Prefs.getString("latitude", ""));

        TestSupport.grantRequested(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("23.0225", Prefs.getString("latitude", ""));
        assertEquals("72.5714", Prefs.getString("longitude", ""));
    }
}
