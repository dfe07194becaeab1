/*
 * Drives Chat, tab 0 of MainActivity, through its tools for verified businesses. These are the
 * auto capture switch with the BackgroundService that records incoming callers in Firestore's
 * AutomationCustomerList, the auto broadcast that greets the first captured number through
 * WhatsApp and WASenderAccSvc, the auto message settings, import, and bulk save to the phone book.
 * Each test seeds data, calls start to launch the activity and reach Chat, then clicks views and
 * checks Prefs, toasts, dialogs, started services and activities, and the Firestore list. Most
 * flows click txt_autocapture first, which loads the captured list before the switches and fabs
 * are used.
 */
package com.app.rangebroadcast;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.fragment.Chat;
import com.app.rangebroadcast.module.BackgroundService;
import com.app.rangebroadcast.util.Prefs;
import com.app.rangebroadcast.util.WASenderAccSvc;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat's auto capture, auto broadcast, auto message settings, import and bulk save. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

    static final String VERIFIED = "+15550100101";       // Blue Cafe, status 1, "Sent Via" on
    static final String VERIFIED_NO_LIST = "+15550100102"; // City Pharmacy, status 1, no captured list
    static final String UNVERIFIED = "+15550100103";     // Green Grocers, status 0
    /**
     * The toast every tool shows to a business that is not verified.
     */
    static final String VERIFIED_ONLY = "This Feature Available for Verified Business";

    /**
     * Set by start; view and rows read Chat's view, so they need start to have run first.
     */
    MainActivity activity;
    Chat chat;
    /**
     * Phone book for the test: add takes an account, a name and a number, and all lists entries as
     * "name|number" in insertion order.
     */
    TestPhone contacts;

    @Before
    public void setUp() {
        TestSupport.seedFirestore();
        TestSupport.installWhatsApp("com.whatsapp");
        contacts = TestPhone.install();
        // AsyncTasks run on the calling thread, so their results are ready when a click returns.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
    }

    /** Starts MainActivity for that user (it writes the business Prefs) and finds Chat, tab 0. */
    private void start(String mobile) {
        Prefs.putString("mobile_number", mobile);
        activity = TestSupport.startMain(null);
        // The empty loop that follows drains every activity MainActivity started at launch, so
        // later getNextStartedActivity checks see only what the test's own clicks started.
        chat = TestSupport.openTab(activity, 0, Chat.class);
        // MainActivity asks for the location permission at start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private <T extends View> T view(int id) {
        return chat.getView().findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        TestSupport.idle();
    }

    /**
     * The merge keeps the document's other fields and replaces only the capturedNumbers array.
     */
    private static void setCaptured(String mobile, String... numbers) {
        FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(mobile)
                .set(Collections.singletonMap("capturedNumbers", Arrays.asList(numbers)), SetOptions.merge());
        TestSupport.idle();
    }

    /**
     * Gives null when the document or the field is missing.
     */
    private static Object captured(String mobile) {
        return TestSupport.result(FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(mobile).get()).get("capturedNumbers");
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the latest alert, the step that import, bulk save and delete wait for.
     */
    private static void yes() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private int rows() {
        RecyclerView list = view(R.id.RecyclerViewList);
        return list.getAdapter().getItemCount();
    }

    // The switch runs BackgroundService, which adds each incoming call to the user's list
    // (the document is created when missing); off stops it.
    @Test
    public void autoCaptureSwitchRunsTheServiceThatCapturesIncomingCalls() {
        // This business has no captured document, so opening the list only shows the "No Phone
        // Number Found!" toast.
        start(VERIFIED_NO_LIST);
        click(view(R.id.txt_autocapture));
        assertEquals("No Phone Number Found!", ShadowToast.getTextOfLatestToast());

        click(view(R.id.sw_automode));
        assertTrue(Prefs.getBoolean("isAutoCapture", false));
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

        // Robolectric only records startService, so the service is built from the recorded intent
        // and created here.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing 301, idle, ringing 302, then ringing 301 again gives [301, 302]: a repeat caller
        // is stored once, in order of first call, and the missing document is created.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100301");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100302");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100301");
        TestSupport.idle();
        assertEquals(Arrays.asList("5550100301", "5550100302"), captured(VERIFIED_NO_LIST));

        // Switching off clears the flag and stops the service; once it is destroyed, a later call
        // (303) leaves the list at two numbers.
        click(view(R.id.sw_automode));
        assertFalse(Prefs.getBoolean("isAutoCapture", true));
        assertEquals(BackgroundService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100303");
        TestSupport.idle();
        assertEquals(2, ((List<?>) captured(VERIFIED_NO_LIST)).size());
    }

    // "Auto Capture" lists the captured numbers; a row's delete asks, removes it and says so.
    @Test
    public void capturedNumbersAreListedAndDeletedAfterConfirming() {
        // Seeded before start so the list loads with two rows.
        setCaptured(VERIFIED, "5550100301", "5550100302");
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        assertEquals(2, rows());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.txt_empty_nums).getVisibility());

        RecyclerView list = view(R.id.RecyclerViewList);
        // Laid out so the rows exist as children; row 1 holds 5550100302.
        TestSupport.layOut(list);
        click(TestSupport.row(list, 1).findViewById(R.id.delete));
        // The delete confirmation is a framework AlertDialog, so ShadowAlertDialog finds it and
        // not latestAlert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Phone number deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("5550100301"), captured(VERIFIED));
        assertEquals(1, rows());
    }

    // The gate: a user whose business is not verified gets the message from every switch, and nothing runs.
    @Test
    public void unverifiedUserIsToldTheToolsAreForVerifiedBusinesses() {
        start(UNVERIFIED);
        click(view(R.id.txt_autocapture));
        // fab4 (import) and fab5 (bulk save) stay hidden for this user.
        assertEquals(View.GONE, view(R.id.fab4).getVisibility());
        assertEquals(View.GONE, view(R.id.fab5).getVisibility());

        for (int id : new int[]{R.id.sw_automode, R.id.switch_auto_sender, R.id.switch_auto_message}) {
            // Resetting before each click makes the assert check that click's toast and not an
            // earlier one.
            ShadowToast.reset();
            click(view(id));
            assertEquals(VERIFIED_ONLY, ShadowToast.getTextOfLatestToast());
        }
        // No service or activity started, and all three flags stay false.
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Prefs.getBoolean("isAutoCapture", false) || Prefs.getBoolean("isAutosender", false)
                || Prefs.getBoolean("is_auto_message", false));
    }

    /** The phone's accessibility settings with WASenderAccSvc turned on. */
    private static void enableSenderService() {
        // Builds an AccessibilityServiceInfo whose resolve info names this app's WASenderAccSvc;
        // the field is set by reflection, and the manager then lists it as enabled.
        ServiceInfo si = new ServiceInfo();
        si.packageName = RuntimeEnvironment.getApplication().getPackageName();
        si.name = WASenderAccSvc.class.getName();
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = si;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", ri);
        AccessibilityManager am = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    // The switch opens the accessibility settings; with the service on, the new-chat dialog
    // takes the first captured number and after 10 s hands the greeting to WhatsApp for it.
    @Test
    public void autoBroadcastSendsTheGreetingToTheFirstCapturedNumber() throws Exception {
        // WhatsApp also takes text shared to it (the auto broadcast's hand-over).
        TestSupport.install("com.whatsapp", "ContactPicker", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // Two captured numbers: the first broadcast takes 5550100201, the next takes 5550100202.
        setCaptured(VERIFIED, "5550100201", "5550100202");
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        click(view(R.id.switch_auto_sender));
        // Turning the switch on opens the accessibility settings and sets the flag;
        // enableSenderService then stands in for the user turning the service on.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(Prefs.getBoolean("isAutosender", false));
        enableSenderService();

        // With the service on, fab1 fills the first captured number, removes it from Firestore and
        // starts the counter at "10:Sec" without sending yet.
        click(view(R.id.fab1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5550100201", ((EditText) dialog.findViewById(R.id.number)).getText().toString());
        // The number's profile gives the name.
        assertEquals("Asha Patel", ((EditText) dialog.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(Collections.singletonList("5550100202"), captured(VERIFIED));
        assertEquals("10:Sec", ((TextView) dialog.findViewById(R.id.counter)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("15550100201@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals("Dear Asha Patel,\nThanks for getting in touch With Blue Cafe.\nSave our number for future updates!"
                + "\n\nSent Via\nRANGE BROADCAST", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Prefs.getBoolean("isService", false));
        assertEquals("com.whatsapp", Prefs.getString("pkg_name", ""));

        // The next broadcast counts from 10 again, with the stored greeting.
        Prefs.putString("predefiend_message", "Hi Customer, welcome");
        click(view(R.id.fab1));
        assertEquals("10:Sec", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.counter)).getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("15550100202@s.whatsapp.net", sent.getStringExtra("jid"));
        assertEquals("Hi Ravi Shah, welcome\n\nSent Via\nRANGE BROADCAST", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCallerInInternationalFormIsGreetedWithThePickersCode() throws Exception {
        TestSupport.install("com.whatsapp", "ContactPicker", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        start(VERIFIED_NO_LIST);
        click(view(R.id.sw_automode));
        Robolectric.buildService(BackgroundService.class, shadowOf(activity).getNextStartedService()).create();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The caller arrives as "+15550188003"; the list stores "5550188003", and the broadcast
        // adds code 1 back in the jid.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550188003");
        TestSupport.idle();
        assertEquals(Collections.singletonList("5550188003"), captured(VERIFIED_NO_LIST));

        click(view(R.id.switch_auto_sender));
        enableSenderService();
        click(view(R.id.fab1));
        TextView counter = ShadowDialog.getLatestDialog().findViewById(R.id.counter);
        // Waits until the dialog shows the "10:Sec" counter before the ten seconds are run.
        assertTrue(TestSupport.await(10, () -> counter.getText().toString().equals("10:Sec")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("15550188003@s.whatsapp.net", shadowOf(activity).getNextStartedActivity().getStringExtra("jid"));
    }

    // A number typed by hand is not broadcast keystroke by keystroke: auto broadcast takes
    // captured numbers only.
    @Test
    public void aNumberTypedByHandIsNotBroadcast() throws Exception {
        TestSupport.install("com.whatsapp", "ContactPicker", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        start(VERIFIED_NO_LIST);
        click(view(R.id.txt_autocapture));
        click(view(R.id.switch_auto_sender));
        enableSenderService();
        click(view(R.id.fab1));
        EditText number = ShadowDialog.getLatestDialog().findViewById(R.id.number);
        // Each keystroke-like change is a new number, but none of them is captured, so none may be
        // sent.
        for (String typed : new String[]{"5550100201", "55501002011", "555010020112"}) {
            number.setText(typed);
            TestSupport.idle();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Drains every started activity; only the settings intent from the switch may appear,
        // never an ACTION_SEND.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_SEND, next.getAction());
        }
    }

    // Without the accessibility permission the user is told.
    @Test
    public void autoBroadcastWithoutThePermissionSaysSo() {
        // enableSenderService is not called here, so fab1 gives the permission toast.
        setCaptured(VERIFIED, "5550100301");
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        click(view(R.id.switch_auto_sender));
        click(view(R.id.fab1));
        assertTrue(ShadowToast.showedToast("Accessibility permission not allowed"));
    }

    // WASenderAccSvc presses Send once, only in the messaging app that auto broadcast opened.
    @Test
    public void senderServicePressesSendOnlyForTheOpenedBroadcast() {
        // Builds root, row and the send node found by its resource id; the event is a window
        // change from com.whatsapp.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo row = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo send = AccessibilityNodeInfo.obtain();
        send.setViewIdResourceName("com.whatsapp:id/send");
        shadowOf(row).addChild(send);
        shadowOf(root).addChild(row);
        WASenderAccSvc service = Robolectric.setupService(WASenderAccSvc.class);
        shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.whatsapp");

        // The first three events are ignored: isService is false, then pkg_name names another app,
        // then Pause is on.
        service.onAccessibilityEvent(event);                 // no broadcast opened it
        Prefs.putBoolean("isService", true);
        Prefs.putString("pkg_name", "com.whatsapp.w4b");
        service.onAccessibilityEvent(event);                 // another app's window
        Prefs.putString("pkg_name", "com.whatsapp");
        Prefs.putBoolean("Pause", true);
        service.onAccessibilityEvent(event);                 // paused
        assertTrue(shadowOf(send).getPerformedActions().isEmpty());

        // Two events give one click: the first press clears isService, so the second event is
        // ignored.
        Prefs.putBoolean("Pause", false);
        service.onAccessibilityEvent(event);
        service.onAccessibilityEvent(event);
        assertEquals(Collections.singletonList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).getPerformedActions());
        assertFalse(Prefs.getBoolean("isService", true));
    }

    // The auto message settings count the message's parts and store key, sender and message.
    @Test
    public void autoMessageSettingsCountPartsAndStoreOnAdd() {
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        click(view(R.id.switch_auto_message));
        assertTrue(Prefs.getBoolean("is_auto_message", false));
        AlertDialog dialog = latestAlert();
        TextView counter = dialog.findViewById(R.id.msg_counter);
        EditText message = dialog.findViewById(R.id.message);
        // Empty shows 162/1; 200 characters take a second part with 124 left; "Hello" leaves 157
        // of one part.
        assertEquals("162/1", counter.getText().toString());
        // Builds a string of 200 'a' characters.
        message.setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals("124/2", counter.getText().toString());
        message.setText("Hello");
        assertEquals("157/1", counter.getText().toString());
        ((EditText) dialog.findViewById(R.id.authkey)).setText("key-1");
        // Add stores key, sender and message, where sender is RNGBRD though none was typed, then
        // closes the dialog.
        click(dialog.findViewById(R.id.tv_add));
        assertEquals("key-1", Prefs.getString("authkey", ""));
        assertEquals("RNGBRD", Prefs.getString("sender", ""));
        assertEquals("Hello", Prefs.getString("message", ""));
        assertFalse(dialog.isShowing());
    }

    // Imported lines join the captured list once each, the list is created when missing.
    @Test
    public void importAddsEachPastedNumberOnce() {
        start(VERIFIED_NO_LIST);
        click(view(R.id.txt_autocapture));
        click(view(R.id.fab4));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.number);
        // Eight digits are refused with a toast and nothing is imported.
        number.setText("55501004");
        click(dialog.findViewById(R.id.tv_add));
        assertEquals("Please Enter Correct Number", ShadowToast.getTextOfLatestToast());

        // "555 0100 402" loses its spaces, and repeats are dropped, leaving [401, 402]; the
        // missing document is created and codeArea becomes "1".
        number.setText("5550100401\n555 0100 402\n5550100401\n5550100402");
        click(dialog.findViewById(R.id.tv_add));
        yes();
        assertEquals("Imported Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("5550100401", "5550100402"), captured(VERIFIED_NO_LIST));
        assertEquals(2, rows());
        assertEquals("1", Prefs.getString("codeArea", ""));
    }

    // Bulk save names the contacts "<prefix> <number>" with the country code; Delete removes
    // the prefix's contacts but refuses a bare "RB-".
    @Test
    public void bulkSaveStoresContactsAndDeleteRemovesThePrefixOnes() {
        // Three contacts are present before start; bulk save adds two, making five.
        contacts.add(null, "RB-home 5550100999", "+15550100999");
        contacts.add(null, "Neighbour", "+15550100998");
        contacts.add(null, "RB-shops 5550100997", "+15550100997");
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        click(view(R.id.fab5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prefix_id)).setText("shop");
        ((EditText) dialog.findViewById(R.id.number)).setText("5550100501\n+5550100502");
        click(dialog.findViewById(R.id.tv_add));
        yes();
        assertEquals("Numbers Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.all().containsAll(Arrays.asList("RB-shop 5550100501|+15550100501", "RB-shop +5550100502|+15550100502")));

        ((EditText) dialog.findViewById(R.id.prefix_id)).setText("RB-");
        click(dialog.findViewById(R.id.tv_del));
        yes();
        assertEquals("Please Set The Exact Keyword to Delete  Associated Contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(5, contacts.all().size());

        click(view(R.id.fab5));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prefix_id)).setText("shop");
        // Deleting "shop" removes only the two saved contacts; "RB-shops" and the others stay in
        // their order.
        click(dialog.findViewById(R.id.tv_del));
        yes();
        assertEquals("Numbers Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Another prefix that starts with the same letters keeps its contacts.
        assertEquals(Arrays.asList("RB-home 5550100999|+15550100999", "Neighbour|+15550100998", "RB-shops 5550100997|+15550100997"), contacts.all());
    }

    // Filter writes the WhatsApp contacts with the prefix to a CSV file and says how many.
    @Test
    public void filterWritesThePrefixWhatsAppContactsToCsv() throws Exception {
        // Mounted storage lets the CSV be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only this contact is both a WhatsApp contact and prefixed, hence "=1"; its number is
        // written as "+15550100501".
        contacts.add("com.whatsapp", "RB-shop 5550100501", "+1 (555) 010-0501");
        contacts.add("com.whatsapp", "Neighbour", "+15550100998");
        contacts.add(null, "RB-shop 5550100502", "+15550100502");
        start(VERIFIED);
        click(view(R.id.txt_autocapture));
        click(view(R.id.fab5));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.prefix_id)).setText("shop");
        click(dialog.findViewById(R.id.tv_filter));
        yes();
        assertEquals("WhatsApp Contact Found =1", ((TextView) latestAlert().findViewById(R.id.alertTitle)).getText().toString());
        File[] files = new File(Environment.getExternalStorageDirectory(), "RB-WhatsApp Numbers").listFiles();
        assertEquals(1, files.length);
        // One file in "RB-WhatsApp Numbers", with a NAME,NUMBER header and one row.
        assertEquals(Arrays.asList("NAME,NUMBER", "RB-shop 5550100501,+15550100501"), Files.readAllLines(files[0].toPath()));
    }
}
