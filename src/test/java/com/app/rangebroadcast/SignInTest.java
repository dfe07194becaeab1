/*
 * Walks the sign-in path from GetPhoneNumberActivity to VerifyPhoneActivity. A number is typed and
 * submitted, the started intent opens the verify screen, and a code is typed into its OTP dialog.
 * The code is read from the last log line written under the AuthStandIn tag. Success marks the
 * login valid in Prefs and stores the number with its country code. The verify screen then either
 * opens MainActivity or, when reached to change a number, only finishes. Numbers and codes that
 * are too short are held back before any check.
 */
package com.app.rangebroadcast;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rangebroadcast.activity.GetPhoneNumberActivity;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.activity.VerifyPhoneActivity;
import com.app.rangebroadcast.util.Prefs;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The number screen as the side menu opens it, with extras the caller may add. */
    private GetPhoneNumberActivity numberScreen(Intent intent) {
        // setClass keeps the given intent's extras, so an intent MainActivity started can be
        // reused with whatever it carries.
        intent.setClass(RuntimeEnvironment.getApplication(), GetPhoneNumberActivity.class);
        return Robolectric.buildActivity(GetPhoneNumberActivity.class, intent).setup().get();
    }

    /** Types the number, submits it and opens the VerifyPhoneActivity the screen started. */
    private VerifyPhoneActivity submit(GetPhoneNumberActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.editTextPhone)).setText(number);
        // The submit tap must start VerifyPhoneActivity, and its intent is then launched here,
        // because Robolectric only records started activities.
        screen.findViewById(R.id.button_submit).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, next).setup().get();
        TestSupport.idle();
        return verify;
    }

    /** Enters the code in the showing OTP dialog and submits it. */
    private void enterCode(String code) {
        // Relies on the OTP dialog being the most recent dialog; after a wrong or short code the
        // screen shows it again, and this picks up the newer one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editTextOtp)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** The code in the last SMS the sign-in stand-in wrote to the log, as the user reads it. */
    private static String sentCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AuthStandIn");
        // Only the last message counts, and its final six characters are taken as the code, so the
        // message must end with it.
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.length() - 6);
    }

    @Test
    public void signsInWithTheSentCodeStoresTheNumberAndOpensMain() {
        GetPhoneNumberActivity screen = numberScreen(new Intent());
        // The picked country sets the prefix: the verify screen shows it with a space, while the
        // stored number has none.
        TestSupport.pickCountry(screen.findViewById(R.id.ccp), "+44 United Kingdom");

        VerifyPhoneActivity verify = submit(screen, "7700900123");
        assertEquals("+44 7700900123", ((TextView) verify.findViewById(R.id.tv_verify_number)).getText().toString());
        enterCode(sentCode());

        assertTrue(Prefs.getBoolean("isvalidlogin", false));
        assertEquals("+447700900123", Prefs.getString("mobile_number", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aWrongOrShortCodeAsksAgainAndAChangeOfNumberGoesBack() {
        GetPhoneNumberActivity screen = numberScreen(new Intent().putExtra("isfromprofile", true));
        // Built from whatever country the picker starts with, so the expected stored number
        // matches without fixing a country.
        String number = ((CountryCodePicker) screen.findViewById(R.id.ccp)).getSelectedCountryCodeWithPlus() + "5550100123";
        VerifyPhoneActivity verify = submit(screen, "5550100123");
        String code = sentCode();
        // Any six characters other than the sent code are wrong; choosing between two keeps the
        // guess from matching by chance.
        enterCode(code.equals("000000") ? "111111" : "000000");

        assertFalse(Prefs.getBoolean("isvalidlogin", false));
        assertFalse(verify.isFinishing());
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The dialog comes back with the error on its field, and the screen stays open for another
        // try.
        assertEquals("Invalid OTP Code.", ((EditText) again.findViewById(R.id.editTextOtp)).getError().toString());

        // A code shorter than six characters is not tried: the dialog asks again, with no error.
        enterCode("12345");
        assertNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextOtp)).getError());

        // The code sent first still works after the failed tries.
        enterCode(code);
        assertTrue(Prefs.getBoolean("isvalidlogin", false));
        assertEquals(number, Prefs.getString("mobile_number", ""));
        // A change of number goes back instead of opening MainActivity.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void theSideMenuChangesTheNumberOfASignedInUserAndGoesBack() {
        // Marked signed in before MainActivity starts, so this covers a user who already has a
        // login.
        Prefs.putBoolean("isvalidlogin", true);
        MainActivity main = TestSupport.startMain(null);
        shadowOf(main).clearNextStartedActivities(); // the location permission request
        // The menu row is found by its label and clicked on its parent view.
        BusinessListsTest.row(main.findViewById(R.id.side_menu), "Login / Change number").findViewById(R.id.parent).performClick();
        // MainActivity's started intent is passed on with its extras, so the number screen opens
        // exactly as MainActivity asked for it.
        VerifyPhoneActivity verify = submit(numberScreen(shadowOf(main).getNextStartedActivity()), "5550100777");
        enterCode(sentCode());

        // Only the ending is checked, because the country-code prefix depends on the picker's
        // default.
        assertTrue(Prefs.getString("mobile_number", "").endsWith("5550100777"));
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void aShortNumberIsHeldBackAndARefusedOneEndsInTheWarning() {
        GetPhoneNumberActivity screen = numberScreen(new Intent());
        EditText phone = screen.findViewById(R.id.editTextPhone);
        phone.setText("55501001");
        // Eight digits are refused on the spot with an error on the field, and nothing is started.
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals("Valid number is required", phone.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Nine characters with a space pass the length check, but the sign-in service refuses it.
        VerifyPhoneActivity verify = submit(screen, "555 01001");
        // The refusal shows a warning dialog, and the verify screen finishes rather than waiting
        // for a code.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have entered invalid phone number.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertTrue(verify.isFinishing());
    }
}
