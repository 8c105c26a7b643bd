/*
 * Runs the app's activities under Robolectric against one ApiServer started when the class loads,
 * and gives subclasses the host side of a test. A test seeds data over HTTP with post, signUp,
 * upload and ad, then launches a screen, drives it with press, type and next, and polls with
 * waitFor until network answers have reached the views. Because every test in the sandbox shares
 * the one server and the static geocoder list, tests keep their data apart with fresh phones from
 * newPhone and distinct places and coordinates. DeviceGeocoder replaces the platform Geocoder so
 * that address lookups answer only from the places a test registers.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the API stand-in, which the setting rentlal.server points
 * at. The host's part is here: starting the activity an intent names, waiting for the network,
 * and the device's geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceGeocoder.class)
public abstract class AppTest {

    /**
     * Static in the abstract base, so every subclass in the sandbox talks to this same server and
     * sees the data other tests left there.
     */
    static final ApiServer server = ApiServer.start();

    static {
        // Set before GlobalConstants is first touched, on the next line, so the URL it builds
        // comes from this server.
        System.setProperty("rentlal.server", server.url());
        // Loading GlobalConstants now ties this sandbox's URLs to its own server, whatever another
        // sandbox (another graphics mode) sets later.
        assertTrue(GlobalConstants.GLOBAL_HTTP_PATH.startsWith(server.url()));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the main looper run until the condition holds, as the network answers arrive. The clock
     * moves on a few ms each round, so delayed posts (layout frames, Picasso's batched results) run.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time in all. Each round advances the looper's clock by 10 ms
        // and then sleeps 10 ms of real time, which gives responses from background threads a
        // chance to arrive before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only if the condition never became true before the deadline.
        fail("timed out");
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible, so
        // its views can be queried right away.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the app's next activity, which must be of the given class; system screens are passed by. */
    static <T extends Activity> T next(Class<T> activityClass) throws Exception {
        final Intent[] started = new Intent[1];
        // The lambda pops started intents one per round and keeps the last one in started[0].
        // Intents with no component, such as implicit ones for system screens, are consumed and
        // skipped until an explicit one appears.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(activityClass.getName(), started[0].getComponent().getClassName());
        return launch(activityClass, started[0]);
    }

    static View byText(View view, String text) {
        // Depth-first search that returns the first match. Buttons are TextViews too, and isShown
        // requires every ancestor to be visible, so hidden copies of the same text are passed
        // over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button that shows the word. */
    static void press(Activity activity, String word) {
        View button = byText(activity.getWindow().getDecorView(), word);
        assertNotNull(word, button);
        button.performClick();
        // Runs whatever the click posted to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The window manager shows the activity's window and gives it focus, as it does the top one. */
    static void showWindow(Activity activity) {
        // An AutoCompleteTextView only drops its suggestions down while it has focus inside a
        // visible window that has focus, which Robolectric does not grant by itself.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
    }

    /** Types into the screen's place box until its suggestions drop down. */
    static AutoCompleteTextView type(Activity activity, String text) throws Exception {
        showWindow(activity);
        AutoCompleteTextView box = activity.findViewById(R.id.autoCompleteTextView);
        box.requestFocus();
        box.setText(text);
        // Filtering and the popup happen asynchronously, so this waits until the popup is open and
        // holds at least one suggestion.
        waitFor(() -> box.isPopupShowing() && box.getAdapter().getCount() > 0);
        return box;
    }

    /** Posts a form to the API stand-in, as a second client would. */
    static String post(String path, String... keysAndValues) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
                + "/api/web/v1/rentlals/" + path).openConnection();
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // keysAndValues must alternate key and value. Only values are URL-encoded, so keys must
        // already be form-safe; for example ("reg_id", "7") gives the body reg_id=7.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failed request
        // fails the test here.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Counter added to the clock, so two calls in the same microsecond still differ.
     */
    private static int phones = 0;

    /** A new ten-digit phone number for each call, so tests share the server safely. */
    static String newPhone() {
        // Keeps the remainder modulo 10^9 and writes it as nine zero-padded digits after a leading
        // 9; a remainder of 1234 gives "9000001234".
        return String.format(Locale.ROOT, "9%09d", (System.nanoTime() / 1000 + phones++) % 1000000000L);
    }

    /** Registers a phone on the server with a known password; answers the user's id. */
    static long signUp(String phone, String password) throws Exception {
        // The server answers send-otp with the registration id and the OTP itself, which lets the
        // test complete verification without a device. The three calls run in the app's order:
        // send, verify, set password.
        JSONObject sent = new JSONObject(post("send-otp", "receive_data",
                "{\"phoneNo\":\"" + phone + "\"}", "is_forgettable_account", "0")).getJSONObject("payload");
        long id = sent.getLong("registrationId");
        post("complete-verification", "receive_data", "{\"id\":" + id + ",\"phoneNo\":\"" + phone
                + "\",\"otp\":\"" + sent.getString("otp") + "\"}");
        post("change-password", "new_password", password, "reg_id", String.valueOf(id));
        return id;
    }

    /** A real JPEG file that wide, as a camera leaves in the gallery. */
    static File jpeg(int width) throws Exception {
        File file = File.createTempFile("IMG_", ".jpg");
        file.deleteOnExit();
        // The height is three quarters of the width, so jpeg(64) writes a blank 64x48 image.
        ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Uploads a photo as the app does, a multipart post; answers the stored image's name. */
    static String upload(File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()
                + "/api/web/v1/rentlals/image-upload").openConnection();
        connection.setDoOutput(true);
        // The boundary here must match the one written around the part below, and the closing
        // delimiter must end in "--".
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getString("imageName");
    }

    /** Posts a complete ad of the owner with that many photos, as the Sell screens do; answers its id. */
    static int ad(long owner, String description, String title, int type, int price, String place,
                  double lat, double lng, int photos) throws Exception {
        // initial-reg answers with a bare number that becomes the ad's id, and each later call
        // refers to that id.
        int id = Integer.parseInt(post("initial-reg", "reg_id", String.valueOf(owner)));
        for (int i = 0; i < photos; i++) {
            // Each photo is uploaded first, then linked to the ad by the image name the server
            // returned.
            post("register-ad", "register_data", new JSONObject().put("id", id).put("imageName", upload(jpeg(64))).toString());
        }
        post("final-reg", "register_data", new JSONObject().put("id", id).put("Title", title)
                .put("Description", description).put("price", price).put("type", type)
                .put("location", place).put("lat", lat).put("lng", lng).toString());
        return id;
    }

    /** The device's geocoder: answers from the places a test names. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every test in the sandbox and only ever appended to. Lookups therefore depend
         * on tests using distinct coordinates and address words.
         */
        static final List<Address> places = new ArrayList<>();

        static void place(String line, double latitude, double longitude) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, line);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            places.add(address);
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting true means the app treats the geocoder as available and actually calls the
            // lookups below.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : places) {
                // Matches within 0.001 degrees on both axes, so a point registered at 21.6, 77.2
                // answers a query at 21.6005, 77.2 but not one at 21.602.
                if (Math.abs(address.getLatitude() - latitude) < 0.001
                        && Math.abs(address.getLongitude() - longitude) < 0.001) {
                    found.add(address);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : places) {
                // A case-insensitive substring test on the first address line, so the query
                // "searchgarh" finds "Lakeside Market, Searchgarh".
                if (address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(address);
                }
            }
            return found;
        }
    }
}
