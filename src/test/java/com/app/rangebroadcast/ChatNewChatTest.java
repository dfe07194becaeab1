/*
 * Drives MainActivity under Robolectric through the new-chat dialog opened by fab1, the
 * recent-chat list, numbers shared into the app by intents, and voice input. It then checks the
 * chat link handed to WhatsApp, the TestPhone phone book, Firestore's CustomersList and Businesses
 * documents, and the toasts and dialogs shown. Each test writes Prefs before calling startMain so
 * the activity reads them at start: mobile_number picks the seeded business and package picks
 * which WhatsApp app gets the link. The private helpers open the dialog, type into a field and
 * read a view, calling TestSupport.idle so later reads see the work a click or keystroke started.
 */
package com.app.rangebroadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.module.SimpleContact;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat's new-chat dialog, recent chats, shared numbers and voice input, as MainActivity hosts Chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatNewChatTest {

    /**
     * Replaced in every setUp; nameOf gives the saved contact name for a number in
     * "+<code><number>" form, or null when nothing was saved for it.
     */
    TestPhone phonebook;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same seeded Firestore data, with
        // both WhatsApp packages present and an empty phone book.
        TestSupport.seedFirestore();
        TestSupport.installWhatsApp(Constant.WHATSAPP);
        TestSupport.installWhatsApp(Constant.WHATSAPP_FOR_BUSINESS);
        phonebook = TestPhone.install();
    }

    /**
     * Returns the latest shown dialog, so calling it a second time in one test yields the newly
     * opened form and not the earlier one.
     */
    private static AlertDialog newChat(Activity activity) {
        activity.findViewById(R.id.fab1).performClick();
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * setText fires the field's text watchers, such as the customer lookup that refills name and
     * label; the idle lets that finish before the caller asserts.
     */
    private static void type(AlertDialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        TestSupport.idle();
    }

    /**
     * Trimmed so the comparison ignores leading or trailing spaces in the shown text.
     */
    private static String text(AlertDialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString().trim();
    }

    /**
     * Queries by the number without a plus, e.g. "919876543210"; an empty list means nothing was
     * saved, and a size above 1 would show a duplicate save.
     */
    private static List<DocumentSnapshot> customers(String number) {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (DocumentSnapshot document : TestSupport.result(FirebaseFirestore.getInstance().collection("CustomersList").whereEqualTo("number", number).get())) {
            found.add(document);
        }
        return found;
    }

    @Test
    public void newChatOpensWhatsAppSavesTheCustomerAndFindsItAgain() {
        // customer 4 is the counter for the next label: the new contact becomes "RB CUST-4 : Sam"
        // and the business's customers count reads 5 afterwards.
        Prefs.putString("mobile_number", "+15550100101");
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        Prefs.putInt("customer", 4);
        MainActivity activity = TestSupport.startMain(null);
        // A verified business may turn on auto capture, which saves the chats' numbers to the phone.
        activity.findViewById(R.id.sw_automode).performClick();
        assertTrue(Prefs.getBoolean("isAutoCapture", false));

        AlertDialog dialog = newChat(activity);
        // Code 91 plus the typed ten digits gives "919876543210" in the link and "+919876543210"
        // in the phone book.
        TestSupport.pickCountry(dialog.findViewById(R.id.spinner), "+91 India");
        type(dialog, R.id.number, "9876543210");
        type(dialog, R.id.contact_name, "Sam");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.WHATSAPP_FOR_BUSINESS, chat.getPackage());
        assertEquals("919876543210", chat.getData().getQueryParameter("phone"));
        // The greeting starts with "Dear " and the typed name.
        assertTrue(chat.getData().getQueryParameter("text").startsWith("Dear Sam,\nThanks for getting in touch With Blue Cafe."));
        assertEquals("RB CUST-4 : Sam", phonebook.nameOf("+919876543210"));
        // Exactly one document is written, carrying the full label and the business id.
        List<DocumentSnapshot> saved = customers("919876543210");
        assertEquals(1, saved.size());
        assertEquals("RB CUST-4 : Sam", saved.get(0).getString("name"));
        assertEquals("biz_blue_cafe", saved.get(0).getString("b_id"));
        DocumentSnapshot business = TestSupport.result(FirebaseFirestore.getInstance().collection("Businesses").document("biz_blue_cafe").get());
        assertEquals(5L, business.get("customers"));

        // Later the same number is typed again: the customer's name and label come back.
        dialog = newChat(activity);
        TestSupport.pickCountry(dialog.findViewById(R.id.spinner), "+91 India");
        type(dialog, R.id.number, "9876543210");
        // Retyping the number finds the saved customer and splits "RB CUST-4 : Sam" back into the
        // name field and the label.
        assertEquals("Sam", text(dialog, R.id.contact_name));
        assertEquals("RB CUST-4", text(dialog, R.id.customer_num));
    }

    // A short number is added as it stands, also after a longer one was typed and cut back.
    @Test
    public void aShortNumberIsAddedWithoutACrash() {
        Prefs.putString("mobile_number", "+15550100102");
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        Prefs.putBoolean("isAutoCapture", true);
        MainActivity activity = TestSupport.startMain(null);
        AlertDialog dialog = newChat(activity);
        type(dialog, R.id.number, "9845012345");
        // The shorter text replaces the longer one; with no country picked the link carries a
        // leading 1, so "98450" becomes "198450".
        type(dialog, R.id.number, "98450");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();
        assertEquals("198450", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("phone"));
        // No counter was set here, so the label is RB CUST-1, and the longer number typed first
        // must not have been saved.
        assertEquals("RB CUST-1", phonebook.nameOf("+198450"));
        assertNull(phonebook.nameOf("+19845012345"));
    }

    // The stored attachment goes with the send link, which keeps the number and the message.
    @Test
    public void aStoredAttachmentGoesWithTheChatsLink() throws Exception {
        // Registers a WhatsApp activity for https VIEW intents with an image type, so the link
        // that carries the attachment has a receiver.
        IntentFilter withFile = new IntentFilter(Intent.ACTION_VIEW);
        withFile.addDataScheme("https");
        withFile.addDataType("image/*");
        TestSupport.install(Constant.WHATSAPP, "Conversation", withFile);
        Prefs.putString("package", Constant.WHATSAPP);
        // Expected back unchanged as the chat intent's EXTRA_STREAM.
        Prefs.putString("predefiend_attachment", "file:///sdcard/RANGE-BROADCAST/menu.pdf");
        MainActivity activity = TestSupport.startMain(null);
        AlertDialog dialog = newChat(activity);
        type(dialog, R.id.number, "9845012345");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("19845012345", chat.getData().getQueryParameter("phone"));
        // No name was typed, so the greeting falls back to "Dear Customer,".
        assertTrue(chat.getData().getQueryParameter("text").startsWith("Dear Customer,"));
        assertEquals(Uri.parse("file:///sdcard/RANGE-BROADCAST/menu.pdf"), chat.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachNewChatStartsWithNoNameOfItsOwn() {
        Prefs.putString("mobile_number", "+15550100102");
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        Prefs.putBoolean("isAutoCapture", true);
        MainActivity activity = TestSupport.startMain(null);
        AlertDialog dialog = newChat(activity);
        type(dialog, R.id.number, "9845012345");
        type(dialog, R.id.contact_name, "Dev Rao");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();

        // The second chat gets no name of its own: the label alone, "RB CUST-2", shows the name
        // field was cleared and the counter moved from 1 to 2.
        dialog = newChat(activity);
        TestSupport.pickCountry(dialog.findViewById(R.id.spinner), "+44 United Kingdom");
        type(dialog, R.id.number, "7700900123");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();
        assertEquals("RB CUST-2", phonebook.nameOf("+447700900123"));
        assertEquals("RB CUST-2", customers("447700900123").get(0).getString("name"));
    }

    @Test
    public void newChatRefusesWithoutABusinessProfileOrAConnection() {
        // No seeded business matches this number, so Add is refused with the profile toast.
        Prefs.putString("mobile_number", "+15550100999");
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        MainActivity activity = TestSupport.startMain(null);
        AlertDialog dialog = newChat(activity);
        type(dialog, R.id.number, "5550100777");
        dialog.findViewById(R.id.tv_add).performClick();
        TestSupport.idle();
        assertEquals("Update your Business profile to continue", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the next fab1 click shows the notice dialog
        // instead of the form.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog = newChat(activity);
        assertEquals("Internet Connection Not Available !", text(dialog, android.R.id.message));
        // A number shared to the app while offline gets the same notice.
        TestSupport.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:09876543210")));
        assertEquals("Internet Connection Not Available !", text((AlertDialog) ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    @Test
    public void recentChatsOpenDeleteAndAreAllSavedByFab2WithoutTheDialog() {
        Prefs.putString("mobile_number", "+15550100101");
        Prefs.putString("package", Constant.WHATSAPP_FOR_BUSINESS);
        // Rows inserted here before startMain show up in the activity's list, so both use the same
        // table.
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        // Each insert tells whether it stored its row: the first one did, one with no number did not.
        assertTrue(db.insertContact(new SimpleContact("RB CUST-2", "15550100205")));
        assertTrue(db.insertContact(new SimpleContact("RB CUST-1 : Sam", "919876543210")));
        assertFalse(db.insertContact(new SimpleContact("No number", null)));
        MainActivity activity = TestSupport.startMain(null);
        RecyclerView list = activity.findViewById(R.id.RecyclerViewList);
        // Only the two rows that have numbers are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // The first row holds the first inserted contact, 15550100205; its delete then leaves one
        // row in the table.
        list.getChildAt(0).findViewById(R.id.openChat).performClick();
        assertEquals("15550100205", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("phone"));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, db.getListItem().size());

        // fab2 opens a confirmation dialog; ok saves every remaining row to the phone book and
        // Firestore, then empties the table, so the deleted row's number is never saved.
        activity.findViewById(R.id.fab2).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        TestSupport.idle();
        assertEquals("Success!", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("RB CUST-1 : Sam", phonebook.nameOf("+919876543210"));
        assertNull(phonebook.nameOf("+15550100205"));
        assertEquals(0, db.getListItem().size());
        assertEquals(1, customers("919876543210").size());
    }

    @Test
    public void sharedTextALinkOrTheNumberExtraIsStrippedAndShortTextOpensNoDialog() {
        // The leading 0 of "09876543210" is dropped before the number fills the field.
        TestSupport.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:09876543210")));
        assertEquals("9876543210", text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.number));
        Prefs.putString("codeArea", "91");
        // With codeArea 91, "0091 98765 43210." loses its code, spaces and full stop, leaving
        // "9876543210".
        TestSupport.startMain(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call me on 0091 98765 43210."));
        assertEquals("9876543210", text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.number));
        // The extra's key is used as it stands; "+91 98765 43210" reduces to the same ten digits.
        TestSupport.startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("")).putExtra("phoneNumer", "+91 98765 43210"));
        assertEquals("9876543210", text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.number));

        // "555 01002" is short, so no new dialog appears and the shown count stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.startMain(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "555 01002"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void voiceInputFillsTheFocusedField() {
        MainActivity activity = TestSupport.startMain(null);
        AlertDialog dialog = newChat(activity);
        EditText name = dialog.findViewById(R.id.contact_name);
        EditText number = dialog.findViewById(R.id.number);

        // Each voice result goes to whichever field has focus; in the number field its spaces are
        // removed.
        name.requestFocus();
        speak(activity, dialog, "Sam Lee");
        assertEquals("Sam Lee", name.getText().toString());
        number.requestFocus();
        speak(activity, dialog, "98765 43210");
        assertEquals("9876543210", number.getText().toString());
    }

    /**
     * Clicks g_speech, takes the recognizer request it started, replies RESULT_OK with a one-item
     * EXTRA_RESULTS list, then idles so the result handling has filled the field.
     */
    private static void speak(MainActivity activity, AlertDialog dialog, String words) {
        dialog.findViewById(R.id.g_speech).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        TestSupport.idle();
    }
}
