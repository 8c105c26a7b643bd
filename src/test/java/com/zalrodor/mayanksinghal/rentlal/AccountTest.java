/*
 * Robolectric tests of the account flows: sign up, confirming the code by typing or by SMS, login,
 * forgot and change password, and logout. They drive the real activities against the test's
 * server, and each test uses a number from newPhone. The signed-in user is read back from the
 * LOGIN_USER preference as a Registration, and several tests also check that no log line holds the
 * password or the code.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.ui.ChangePassword;
import com.zalrodor.mayanksinghal.rentlal.ui.EnterPhoneActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.LoaderActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.LoginActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.MainActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.UserAdContainer;
import com.zalrodor.mayanksinghal.rentlal.ui.VerifyOtpActivity;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Parses the LOGIN_USER preference with Gson; Gson returns null for a null string, so this is
     * null when no one is logged in.
     */
    static Registration loggedIn() {
        return new Gson().fromJson(PrefUtils.getString(app(), "LOGIN_USER", null), Registration.class);
    }

    /**
     * Walks LoginActivity, then EnterPhoneActivity, then VerifyOtpActivity through the given
     * button, checking the phone screen's title and that the verify screen shows the number typed.
     * Button and title are separate parameters because Forgot password opens a screen titled
     * Retrieve password.
     */
    static VerifyOtpActivity enterPhone(String button, String title, String phone) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        press(login, button);
        EnterPhoneActivity enterPhone = next(EnterPhoneActivity.class);
        assertEquals(title, enterPhone.getSupportActionBar().getTitle());
        ((EditText) enterPhone.findViewById(R.id.phone)).setText(phone);
        press(enterPhone, "Send code");
        VerifyOtpActivity verify = next(VerifyOtpActivity.class);
        assertEquals(phone, text(verify, R.id.phone_text));
        return verify;
    }

    static String code(VerifyOtpActivity verify) {
        // The expected code is read from the extra that opened the verify screen, so the test
        // knows it without an SMS.
        return ((Registration) verify.getIntent().getSerializableExtra("Registration")).getOtp();
    }

    static void typeCode(VerifyOtpActivity verify, String code) {
        // Only the first box gets focus here; each digit goes to whichever view is focused at that
        // moment, so a code fills all its boxes only if focus moves on after each digit.
        verify.findViewById(R.id.otp_one_edit_text).requestFocus();
        for (char digit : code.toCharArray()) {
            ((EditText) verify.getWindow().getDecorView().findFocus()).setText(String.valueOf(digit));
        }
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, as the radio hands it on. */
    static byte[] smsPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack7(sender);
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length is the packed address counted in four-bit units, rounded up:
        // "HP-TESTIN" has 9 characters, or 63 bits, so (63 + 3) / 4 = 16, which matches the 8
        // bytes pack7 returns.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The length byte counts characters, not packed bytes: "Your code is:4321." is 18 here but
        // 16 bytes after packing.
        pdu.write(body.length());
        byte[] text = pack7(body);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    static byte[] pack7(String text) {
        // Packs each character's low 7 bits end to end, lowest bit first, so character i starts at
        // bit 7 * i; the size is the bit count rounded up to whole bytes, and 9 characters make 63
        // bits, or 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int septet = text.charAt(i) & 0x7f, bit = i * 7;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // At an offset of 2 or more within a byte, the 7 bits cross into the next byte. For i
            // = 1, bit = 7: the byte cast keeps 1 bit in byte 0, and the remaining 6 bits go into
            // byte 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }

    static Intent sms(String sender, String body) {
        // Wraps the PDU as an incoming SMS broadcast carries it, in a one-element "pdus" array.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(sender, body)});
    }

    /** The verify screen as send-otp opens it for a code. */
    static VerifyOtpActivity verifyScreenFor(String code) {
        // Builds the Registration extra by hand, so the verify screen opens without going through
        // the phone screen.
        Registration registration = new Registration();
        registration.setPhoneNo("9000000000");
        registration.setOtp(code);
        registration.setSenderId("TESTIN");
        return launch(VerifyOtpActivity.class,
                new Intent(app(), VerifyOtpActivity.class).putExtra("Registration", registration));
    }

    /** No line of the device log holds the secret. */
    static void assertNotLogged(String secret) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The line itself is the failure message, so a failure shows which line held the
            // secret.
            assertFalse(item.msg, item.msg.contains(secret));
        }
    }

    /** Logs in through LoginActivity and answers the My ads screen it opens. */
    static UserAdContainer logIn(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        press(login, "Login");
        return next(UserAdContainer.class);
    }

    /**
     * The code is typed box by box, and reaching My ads shows it was accepted. The stored password
     * is then checked with the server through match-user, which must answer code 1.
     */
    @Test
    public void signUpVerifiesTheTypedCodeAndOpensMyAds() throws Exception {
        String phone = newPhone();
        VerifyOtpActivity verify = enterPhone("Sign up", "Sign up", phone);
        typeCode(verify, code(verify));
        next(UserAdContainer.class);
        Registration user = loggedIn();
        // The code is searched for in its JSON form, so a logged request body would be caught.
        assertNotLogged("\"otp\":\"" + code(verify));
        assertNotLogged(user.getPassword());
        assertEquals(phone, user.getPhoneNo());
        JSONObject match = new JSONObject(post("match-user", "id", String.valueOf(user.getId()),
                "password", user.getPassword(), "phone", phone));
        assertEquals(1, match.getInt("code"));
    }

    @Test
    public void anSmsFromTheSenderVerifiesTheCode() throws Exception {
        VerifyOtpActivity verify = enterPhone("Sign up", "Sign up", newPhone());
        // A message without the code arrives first, so the screen must get past it and still
        // accept the second one, which carries the code after "Your code is:".
        app().sendBroadcast(sms("HP-TESTIN", "Your code follows"));
        app().sendBroadcast(sms("HP-TESTIN", "Your code is:" + code(verify)));
        next(UserAdContainer.class);
    }

    @Test
    public void incomingSmsPassesTheCodeOnAsTheOtpBroadcast() throws Exception {
        // A one-element array lets the anonymous receiver hand its result back to the test.
        final String[] received = new String[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra("message");
            }
        }, new IntentFilter("otp"));
        // The trailing period must be dropped: the local "otp" broadcast has to carry 4321 alone.
        app().sendBroadcast(sms("HP-TESTIN", "Your code is:4321."));
        waitFor(() -> received[0] != null);
        assertEquals("4321", received[0]);
    }

    @Test
    public void forgotPasswordSendsTheCodeOnlyToAKnownNumber() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1");
        // An unknown number must stop on the phone screen with the invalid-number error; only the
        // number that signed up goes on to the code screen and then to My ads.
        press(launch(LoginActivity.class, new Intent(app(), LoginActivity.class)), "Forgot password");
        EnterPhoneActivity enterPhone = next(EnterPhoneActivity.class);
        ((EditText) enterPhone.findViewById(R.id.phone)).setText(newPhone());
        press(enterPhone, "Send code");
        waitFor(() -> enterPhone.findViewById(R.id.error_cont).getVisibility() == View.VISIBLE);
        assertEquals(enterPhone.getString(R.string.otp_connection_invalid_no_or_server_error),
                text(enterPhone, R.id.error_text));

        VerifyOtpActivity verify = enterPhone("Forgot password", "Retrieve password", phone);
        typeCode(verify, code(verify));
        next(UserAdContainer.class);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1");
        logIn(phone, "secret1");
        assertEquals(phone, loggedIn().getPhoneNo());
        assertNotLogged(loggedIn().getPassword());
    }

    @Test
    public void logInShowsWhatIsWrong() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1");
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        EditText phoneField = login.findViewById(R.id.phone), passwordField = login.findViewById(R.id.password);
        // Empty fields are flagged on the screen before any request, phone first and then
        // password, and no dialog is opened for them.
        press(login, "Login");
        assertEquals("Please enter phone.", phoneField.getError());
        phoneField.setText(phone);
        press(login, "Login");
        assertEquals("Please enter password.", passwordField.getError());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password and an unknown number must each show their own server message in the
        // same error field.
        passwordField.setText("wrong");
        press(login, "Login");
        waitFor(() -> text(login, R.id.login_error_field).equals(login.getString(R.string.login_connection_invalid_password)));
        phoneField.setText(newPhone());
        press(login, "Login");
        waitFor(() -> text(login, R.id.login_error_field).equals(login.getString(R.string.login_connection_invalid_no)));
    }

    /**
     * Sell goes through LoaderActivity to My ads while the stored password still matches; after
     * the password is changed on the server, the same press ends on LoginActivity.
     */
    @Test
    public void sellWhileLoggedInChecksTheStoredUser() throws Exception {
        String phone = newPhone();
        long id = signUp(phone, "secret1");
        logIn(phone, "secret1");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        press(main, "Sell");
        next(LoaderActivity.class);
        next(UserAdContainer.class);
        assertNotLogged(loggedIn().getPassword());

        post("change-password", "new_password", "changed", "reg_id", String.valueOf(id));
        press(main, "Sell");
        next(LoaderActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1");
        UserAdContainer myAds = logIn(phone, "secret1");
        // The stored password before the change, kept to show that it is replaced.
        String oldPassword = loggedIn().getPassword();
        ((NavigationView) myAds.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        ChangePassword change = next(ChangePassword.class);
        EditText newPassword = change.findViewById(R.id.new_password), confirm = change.findViewById(R.id.confirm_password);
        // Empty fields give "Required." on both; a mismatch flags only the confirm field; a
        // matching pair finishes the screen.
        press(change, "Change password");
        assertEquals("Required.", newPassword.getError());
        assertEquals("Required.", confirm.getError());
        newPassword.setText("secret2");
        confirm.setText("secret3");
        press(change, "Change password");
        assertEquals("password do not match.", confirm.getError());
        confirm.setText("secret2");
        press(change, "Change password");
        waitFor(change::isFinishing);
        assertNotEquals(oldPassword, loggedIn().getPassword());
        // Logging in with the new password must return in payload.password the same value now
        // stored locally, so the app stores what the server returns for the new password.
        JSONObject login = new JSONObject(post("login-user", "receive_data",
                "{\"phoneNo\":\"" + phone + "\",\"password\":\"secret2\"}"));
        assertEquals(loggedIn().getPassword(), login.getJSONObject("payload").getString("password"));
        assertNotLogged(loggedIn().getPassword());
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        String phone = newPhone();
        signUp(phone, "secret1");
        UserAdContainer myAds = logIn(phone, "secret1");
        // Set by hand so the test can see that logout removes it along with LOGIN_USER; the -1
        // below is only the default read back for a missing key.
        PrefUtils.putInt(app(), "OTP_ACTIVITY", 1);
        ((NavigationView) myAds.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertNull(PrefUtils.getString(app(), "LOGIN_USER", null));
        assertEquals(-1, PrefUtils.getInt(app(), "OTP_ACTIVITY", -1));
        MainActivity main = next(MainActivity.class);
        press(main, "Sell");
        next(LoginActivity.class);
    }

    @Test
    public void withoutNetworkNothingIsPosted() throws Exception {
        // With no active network, login and the code check must both fail at once with their
        // internet messages, without opening a dialog.
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.phone)).setText(newPhone());
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        press(login, "Login");
        assertEquals(login.getString(R.string.otp_connection_internet_failure), text(login, R.id.login_error_field));

        VerifyOtpActivity verify = verifyScreenFor("1234");
        typeCode(verify, "1234");
        assertEquals(verify.getString(R.string.verify_otp_internet_error), text(verify, R.id.verify_error_msg_text));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailingServerIsReported() throws Exception {
        // While failing is set, login and the code check must show their server-failure texts;
        // finally resets it even when an assertion throws.
        server.setFailing(true);
        try {
            LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
            ((EditText) login.findViewById(R.id.phone)).setText(newPhone());
            ((EditText) login.findViewById(R.id.password)).setText("secret1");
            press(login, "Login");
            waitFor(() -> text(login, R.id.login_error_field).equals(login.getString(R.string.otp_connection_server_failure)));

            VerifyOtpActivity verify = verifyScreenFor("1234");
            typeCode(verify, "1234");
            waitFor(() -> text(verify, R.id.verify_error_msg_text).equals(verify.getString(R.string.verify_otp_server_error)));
        } finally {
            server.setFailing(false);
        }
    }

    @Test
    public void aWrongCodeIsNotSentButReported() throws Exception {
        VerifyOtpActivity verify = enterPhone("Sign up", "Sign up", newPhone());
        // Picks a code that differs from the real one.
        String wrong = code(verify).equals("1111") ? "2222" : "1111";
        // The dialog shown before typing; if it is still the latest afterwards, the wrong code
        // opened no new dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        typeCode(verify, wrong);
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(verify.getString(R.string.verify_otp_server_error), text(verify, R.id.verify_error_msg_text));
        assertFalse(verify.isFinishing());
        // Drains every recorded activity start; none may name a component, so a wrong code opens
        // no screen of the app.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
