package com.app.rangebroadcast;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.fragment.Calls;
import com.app.rangebroadcast.fragment.Contacts;
import com.app.rangebroadcast.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.app.rangebroadcast.TestSupport.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Calls and Contacts tabs: rows from the phone's providers, the area-code dialog, sending, copying, inviting. */
@RunWith(RobolectricTestRunner.class)
public class CallsContactsTest {

    long callTime;

    @Before
    public void phone() {
        TestSupport.seedFirestore();
        TestSupport.installWhatsApp("com.whatsapp");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, 5, 13, 2, 3);
        callTime = time.getTimeInMillis();
        TestPhone phone = TestPhone.install();
        phone.call("Asha", "09876543210", callTime, CallLog.Calls.MISSED_TYPE);
        phone.call(null, "+15550100123", callTime - 1, CallLog.Calls.OUTGOING_TYPE);
        phone.call("Ben", "0015550100124", callTime - 2, CallLog.Calls.INCOMING_TYPE);
        phone.call("Dev", "7700900555", callTime - 3, CallLog.Calls.INCOMING_TYPE);
        phone.add(null, "Asha", "09876543210");
        phone.add(null, "Ben", "+15550100123");
        phone.add(null, "Chen", "0015550100124");
        phone.add(null, "Dev", "7700900555");
    }

    MainActivity activity;

    /** Starts the app and opens the tab; answers the tab's list, laid out. */
    RecyclerView openTab(int tab, Class<? extends Fragment> fragment) {
        if (activity == null) {
            activity = TestSupport.startMain(null);
        }
        return (RecyclerView) TestSupport.openTab(activity, tab, fragment).getView();
    }

    static String text(RecyclerView list, int position, int id) {
        return TestSupport.text(row(list, position), id);
    }

    /** Taps the row's view and answers the api.whatsapp.com link it started ("phone|text"), or null. */
    String sent(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        TestSupport.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("api.whatsapp.com", started.getData().getHost());
        assertEquals("com.whatsapp", started.getPackage());
        return started.getData().getQueryParameter("phone") + "|" + started.getData().getQueryParameter("text");
    }

    @Test
    public void callsTabListsTheCallsAsksTheAreaCodeOnceThenSendsAndCopies() {
        RecyclerView calls = openTab(1, Calls.class);
        assertEquals(4, calls.getAdapter().getItemCount());
        assertEquals("Asha", text(calls, 0, R.id.namenum));
        assertEquals("05 Mar 2024, 13:02:03", text(calls, 0, R.id.datetime));
        assertEquals("Missed  Call", text(calls, 0, R.id.calltype));
        // No cached name: the number stands in its place.
        assertEquals("+15550100123", text(calls, 1, R.id.namenum));
        assertEquals("Outgoing  Call", text(calls, 1, R.id.calltype));
        assertEquals("Incoming  Call", text(calls, 2, R.id.calltype));

        // No area code yet: send asks for one and sends nothing.
        assertNull(sent(calls, 0, R.id.send));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.pickCountry(dialog.findViewById(R.id.spinner2), "+91 India");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Area code added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("91", Prefs.getString("codeArea", ""));

        // Default settings: the chat opens with no text, the local number in international form.
        assertEquals("919876543210|", sent(calls, 0, R.id.send));
        // Settings ask for the message: it greets the caller by name.
        Prefs.putString("predefiend_recentcall", "true");
        assertEquals("919876543210|Dear Asha,\nThanks for getting in touch.\nSave our number for future updates!",
                sent(calls, 0, R.id.contact_item));

        row(calls, 1).findViewById(R.id.contact_item).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+15550100123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Phone number copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsTabListsTheContactsSendsAndInvites() {
        RecyclerView contacts = openTab(2, Contacts.class);
        assertEquals(4, contacts.getAdapter().getItemCount());
        assertEquals("Asha", text(contacts, 0, R.id.name));
        assertEquals("09876543210", text(contacts, 0, R.id.num));

        assertNull(sent(contacts, 0, R.id.send));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        String code = Prefs.getString("codeArea", "");
        assertTrue(code.matches("[0-9]+"));

        // Default settings send the saved message.
        assertEquals(code + "9876543210|Dear Customer,\nThanks for getting in touch.\nSave our number for future updates!",
                sent(contacts, 0, R.id.send));
        assertEquals("15550100123|Hey Ben !\nCheck out this amazing WhatsUp Tool \n https://play.google.com/store/apps/details?id="
                + activity.getPackageName() + " \n", sent(contacts, 1, R.id.invite));
    }

    /** "+" drops the plus, "00" the two zeros, "0" becomes the area code, no prefix takes it; with or without the message, and in invites. */
    @Test
    public void numbersAreSentInInternationalForm() {
        Prefs.putString("codeArea", "91");
        RecyclerView calls = openTab(1, Calls.class);
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            got.add(sent(calls, i, R.id.send).split("\\|")[0]);
        }
        Prefs.putString("predefiend_recentcall", "true");
        for (int i = 0; i < 4; i++) {
            got.add(sent(calls, i, R.id.send).split("\\|")[0]);
        }
        RecyclerView contacts = openTab(2, Contacts.class);
        for (int id : new int[]{R.id.send, R.id.invite}) {
            for (int i = 0; i < 4; i++) {
                got.add(sent(contacts, i, id).split("\\|")[0]);
            }
        }
        Prefs.putString("predefiend_contact", "false");
        for (int i = 0; i < 4; i++) {
            got.add(sent(contacts, i, R.id.send).split("\\|")[0]);
        }
        List<String> forms = Arrays.asList("919876543210", "15550100123", "15550100124", "917700900555");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            expected.addAll(forms);
        }
        assertEquals(expected, got);
    }

    @Test
    public void inviteAsksForTheAreaCodeFirst() {
        RecyclerView contacts = openTab(2, Contacts.class);
        assertNull(sent(contacts, 3, R.id.invite));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.spinner2) != null);
    }

    /** A new phone: MainActivity asks for the location at start, each tab for its permission when opened. */
    @Test
    public void rowsLoadOnceThePermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        activity = TestSupport.startMain(null);
        TestSupport.grantRequested(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        openTab(1, Calls.class);
        TestSupport.grantRequested(activity, Manifest.permission.READ_CALL_LOG);
        assertEquals(4, openTab(1, Calls.class).getAdapter().getItemCount());
        openTab(2, Contacts.class);
        TestSupport.grantRequested(activity, Manifest.permission.READ_CONTACTS);
        assertEquals(4, openTab(2, Contacts.class).getAdapter().getItemCount());
    }
}
