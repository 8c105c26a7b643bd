/*
 * Drives the ad list the way a user would: from Buy on the landing screen, through Near me or a
 * typed place, to an ad's detail and its photo viewer. Each test first seeds ads on the shared
 * server around coordinates that no other test uses, and points the device and the geocoder there.
 * It then reads the grid through card and titles, which flatten the item views into " | "-joined
 * text. Some tests check the app's branches directly instead: permission answers, settings
 * screens, no network, the card format and the paging query read back from the log.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.adapter.AdReceiverAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.ui.AdListActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.AdViewImagePagerActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.MainActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.UserAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding ads: near me, more ads, a searched place, an ad's detail and its photos. */
public class FindAdsTest extends AppTest {

    /** A complete ad of the owner at the point, with its photos; answers its id. */
    static int ad(long owner, String title, int type, double lat, double lng, int photos) throws Exception {
        // Fills in the fields a test does not care about, so an ad titled "Garden home" renders as
        // "Garden home to let | Home | 1500.0 | Garden home Road"; type 0 shows as Home, 1 as
        // Shop, 2 as PG and 3 as SCO.
        return ad(owner, title + " to let", title, type, 1500, title + " Road", lat, lng, photos);
    }

    /** The device: location permission granted, gps on, and its last fix at the point (none for null). */
    static LocationManager device(Double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (lat != null) shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
        return manager;
    }

    static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Buy on the landing screen opens the ad list. */
    static AdListActivity buy() throws Exception {
        // Each call launches a fresh landing screen, and next asserts that Buy started
        // AdListActivity.
        press(launch(MainActivity.class, new Intent(app(), MainActivity.class)), "Buy");
        return next(AdListActivity.class);
    }

    /** Near me from Buy, with the device at the point whose address the geocoder knows. */
    static AdListActivity nearMe(String address, double lat, double lng) throws Exception {
        // The geocoder place and the device fix must be in place before Near me is pressed,
        // because pressing it starts the lookup.
        DeviceGeocoder.place(address, lat, lng);
        device(lat, lng);
        AdListActivity list = buy();
        press(list, "Near me");
        return list;
    }

    static RecyclerView grid(AdListActivity list) {
        return list.findViewById(R.id.recycler_view);
    }

    static int count(AdListActivity list) {
        return grid(list).getAdapter().getItemCount();
    }

    /** The texts a laid-out card shows, joined by " | "; null while it is not on screen. */
    static String card(AdListActivity list, int position) {
        RecyclerView.ViewHolder holder = grid(list).findViewHolderForAdapterPosition(position);
        // A holder exists only for laid-out positions, so a non-null card also signals that the
        // results arrived and were drawn.
        return holder == null ? null : texts(holder.itemView);
    }

    /** The title of each item as the grid's adapter renders it, scrolled to or not. */
    static List<String> titles(AdListActivity list) {
        List<String> titles = new ArrayList<>();
        // Every position, including the trailing "No more ads" row, is rendered into a new holder,
        // so items scrolled off screen are counted too. The part before the first " | " is taken
        // as the title.
        for (int i = 0; i < count(list); i++) titles.add(texts(render(grid(list), grid(list).getAdapter(), i)).split(" \\| ")[0]);
        return titles;
    }

    static View render(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        // The holder is created and bound without the RecyclerView laying it out or attaching it,
        // which is enough to read its texts.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String texts(View view) {
        // Views that are invisible or gone count as empty and are left out of the join, so a card
        // without a distance simply has one part fewer.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) joined.append(joined.length() == 0 ? "" : " | ").append(text);
        }
        return joined.toString();
    }

    /**
     * Pulls the list down by touch, then ends the spinner's animation as its drawn frame would
     * (Robolectric does not draw, so the view's own onAnimationEnd is not reached otherwise).
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long at = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Touch down at y 10, ten moves from y 30 to 300 in steps of 30, then release at 300: a
        // downward drag of 290 px.
        layout.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 300; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(at, at + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(at, at + 400, MotionEvent.ACTION_UP, x, 300, 0));
        assertTrue(layout.isRefreshing());
        // View.onAnimationEnd is protected, hence the reflection and setAccessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) animationEnd.invoke(layout.getChildAt(i));
        }
    }

    /** The page of the pager at the position, once laid out. */
    static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager lays its pages side by side, so page n starts n page widths from the left;
            // in a 1080 px pager, page 1 is the child whose left edge is 1080.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        return null;
    }

    /** The query the ad list sent at that turn (0 first), as it logs it. */
    static JSONObject query(int turn) throws Exception {
        // Log entries for that tag come back in the order they were logged, so turn 0 is the first
        // load. The JSON starts at the first '{' in the message.
        String message = ShadowLog.getLogsForTag("receive jsin data").get(turn).msg;
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    /** Near me at the device's point with one ad of two photos by the owner, whose card is then tapped. */
    static UserAd openAd(String phone, double adLat, double lat, double lng) throws Exception {
        ad(signUp(phone, "secret1"), "Blue house", 3, adLat, lng, 2);
        // The latitude is part of the address line, so each caller registers a geocoder place no
        // other test matches.
        AdListActivity list = nearMe("9 Blue Street, Detailnagar " + lat, lat, lng);
        waitFor(() -> card(list, 0) != null);
        // The ad sits at adLat, slightly north of the device, so it is the first and only card.
        grid(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        return next(UserAd.class);
    }

    @Test
    public void nearMeListsTheAdsAroundTheDeviceNearestFirst() throws Exception {
        double lat = 21.6, lng = 77.2;
        long owner = signUp(newPhone(), "secret1");
        // Offsets are northward only. The far flat lies outside the 0-6 Km range and should not be
        // listed; the other two appear nearest first.
        ad(owner, "Far flat", 0, lat + 0.18, lng, 1);
        ad(owner, "Corner shop", 1, lat + 0.021, lng, 1);
        ad(owner, "Garden home", 0, lat + 0.00668, lng, 1);
        AdListActivity list = nearMe("12 Near Lane, Firstpur", lat, lng);
        // Waiting for the second card means both results have been laid out.
        waitFor(() -> card(list, 1) != null);
        assertEquals("12 Near Lane, Firstpur", text(list, R.id.autoCompleteTextView));
        assertEquals("0-6 Km from current location", text(list, R.id.range_text));
        assertEquals("Garden home to let | Home | 1500.0 | Garden home Road | 739.6 meters away  | 0 minutes ago", card(list, 0));
        assertEquals("Corner shop to let | Shop | 1500.0 | Corner shop Road | 2.3 Km away  | 0 minutes ago", card(list, 1));
        // The third entry is the footer row the adapter appends once the server has nothing more.
        assertEquals(Arrays.asList("Garden home to let", "Corner shop to let", "No more ads"), titles(list));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingRefreshesTheFirst() throws Exception {
        double lat = 23.6, lng = 77.2;
        long owner = signUp(newPhone(), "secret1");
        List<String> flats = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Twelve ads without photos, each 0.002 degrees further north, so "Flat 0" is nearest
            // and the order of flats is the expected list order.
            ad(owner, "Flat " + i, 0, lat + 0.002 * (i + 1), lng, 0);
            flats.add("Flat " + i + " to let");
        }
        AdListActivity list = nearMe("3 Tower Road, Pagepur", lat, lng);
        waitFor(() -> card(list, 0) != null);
        // The first page holds ten ads.
        assertEquals(flats.subList(0, 10), titles(list));
        grid(list).scrollToPosition(9);
        // Scrolling to the last ad of the page loads the remaining two, and the footer makes 13
        // rows in all.
        waitFor(() -> count(list) == 13);
        List<String> all = new ArrayList<>(flats);
        all.add("No more ads");
        assertEquals(all, titles(list));

        grid(list).scrollToPosition(0);
        waitFor(() -> card(list, 0) != null);
        pullToRefresh(list.findViewById(R.id.content_user_ad_list_refresh_layout));
        // Pulling to refresh drops the second page and reloads only the first ten.
        waitFor(() -> count(list) == 10);
        assertEquals(flats.subList(0, 10), titles(list));
        grid(list).scrollToPosition(9);
        waitFor(() -> count(list) == 13);
        assertEquals(all, titles(list));
    }

    @Test
    public void searchingAPlaceLoadsTheAdsAroundIt() throws Exception {
        double lat = 24.6, lng = 77.2;
        // Type 2 shows as PG. The expected card has no distance part, since the list was loaded
        // for a searched place, not from the device's location.
        ad(signUp(newPhone(), "secret1"), "Lake view", 2, lat + 0.01, lng, 0);
        DeviceGeocoder.place("Lakeside Market, Searchgarh", lat, lng);
        AdListActivity list = buy();
        // The lower-case query still finds the place, because the geocoder compares
        // case-insensitively.
        AutoCompleteTextView box = type(list, "searchgarh");
        assertEquals(1, box.getAdapter().getCount());
        assertEquals("Lakeside Market, Searchgarh", box.getAdapter().getItem(0).toString());
        box.setListSelection(0);
        // Completing with the selected suggestion is what starts the load around that place.
        box.performCompletion();
        waitFor(() -> card(list, 0) != null);
        assertEquals("Lake view to let | PG | 1500.0 | Lake view Road | 0 minutes ago", card(list, 0));
        assertEquals("Lakeside Market, Searchgarh", box.getText().toString());

        View clear = list.findViewById(R.id.search_data_clear);
        clear.performClick();
        assertEquals("", box.getText().toString());
        // The clear control empties the box and hides itself.
        assertFalse(clear.isShown());
    }

    @Test
    public void tappingACardOpensTheAdWithItsMapAndCall() throws Exception {
        String phone = newPhone();
        UserAd ad = openAd(phone, 25.61, 25.6, 77.2);
        // "1/2" says the first of the ad's two photos is showing.
        assertEquals("1/2", text(ad, R.id.image_bread_crumb));
        // The owner-name field is expected to show the ad's title.
        assertEquals("Blue house", text(ad, R.id.ad_owner_name_text));
        assertEquals("Blue house to let", text(ad, R.id.description));
        assertEquals("Blue house Road", text(ad, R.id.address));
        assertEquals("1500.0", text(ad, R.id.price));
        assertEquals(phone, text(ad, R.id.phone));

        press(ad, "Map");
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        // The map is opened in Google Maps with the ad's own coordinates as the destination, not
        // the device's.
        assertEquals("http://maps.google.com/maps?daddr=25.61,77.2", map.getDataString());

        press(ad, "Call");
        // Without CALL_PHONE the first press asks for the permission and places no call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(ad).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(app()).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        press(ad, "Call");
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the call goes to the phone the owner signed up with.
        assertEquals("tel:" + phone, call.getDataString());
    }

    @Test
    public void tappingAPhotoOpensTheViewerAtIt() throws Exception {
        UserAd ad = openAd(newPhone(), 26.61, 26.6, 77.2);
        ViewPager photos = ad.findViewById(R.id.view_pager);
        photos.setCurrentItem(1);
        // Waits until page 1 is laid out and its image view has a click listener; tapping it any
        // earlier would do nothing.
        waitFor(() -> page(photos, 1) != null && page(photos, 1).findViewById(R.id.task_image_view).hasOnClickListeners());
        assertEquals("2/2", text(ad, R.id.image_bread_crumb));
        page(photos, 1).findViewById(R.id.task_image_view).performClick();
        AdViewImagePagerActivity viewer = next(AdViewImagePagerActivity.class);
        // The viewer opens at the photo that was tapped, and the breadcrumb follows when the pager
        // moves back.
        assertEquals("2/2", text(viewer, R.id.image_bread_crumb));
        ((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.image_bread_crumb));
    }

    // The branches and rules the jobs rest on.

    @Test
    public void nearMeWithNothingAroundOrTheLocationRefusedForGood() throws Exception {
        // No ad lies near this point, so the empty view shows instead of the content.
        AdListActivity list = nearMe("1 Empty Street, Nowherepur", 22.6, 77.2);
        waitFor(() -> list.findViewById(R.id.zero_data).isShown());
        assertFalse(list.findViewById(R.id.main_content).isShown());

        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        press(list, "Near me");
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Feeds the activity a denial by hand, which brings up the settings prompt in place of the
        // empty view.
        list.onRequestPermissionsResult(4, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(list.findViewById(R.id.show_settings).isShown());
        assertFalse(list.findViewById(R.id.zero_data).isShown());
        press(list, "Open settings");
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The prompt opens this app's own details page in system settings.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }

    @Test
    public void withoutAKnownFixNearMeAsksForLocationAndWaitsForTheNextOne() throws Exception {
        double lat = 28.6, lng = 77.2;
        ad(signUp(newPhone(), "secret1"), "River flat", 0, lat + 0.01, lng, 0);
        DeviceGeocoder.place("5 River Road, Fixpur", lat, lng);
        // No last fix, and both providers are then turned off, so Near me has no location to use.
        LocationManager manager = device(null, lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AdListActivity list = buy();
        press(list, "Near me");
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Returning from location settings with the providers still off closes the app's dialog.
        shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        press(list, "Near me");
        // With GPS on again and no stored fix, the list loads only after this live update arrives,
        // and it fills the box with the geocoded address.
        shadowOf(manager).simulateLocation(fix(lat, lng));
        waitFor(() -> card(list, 0) != null);
        assertEquals("5 River Road, Fixpur", text(list, R.id.autoCompleteTextView));
        assertEquals("River flat to let | Home | 1500.0 | River flat Road | 1.1 Km away  | 0 minutes ago", card(list, 0));
    }

    @Test
    public void cardsShowTheDistanceInMetersUnderAKilometerAndTheCategoryByKeyIncompleteOrNot() {
        List<Ad> ads = new ArrayList<>();
        // Distances to cover both sides of 1000 m: 742.36 becomes "742.4 meters" and 999.96
        // becomes "1000.0 meters", 1000 becomes "1.0 Km" and 2345 becomes "2.3 Km"; a zero
        // distance shows no distance part.
        double[] distances = {742.36, 999.96, 1000, 2345, 0, 0};
        for (int i = 0; i < distances.length; i++) {
            Ad ad = new Ad();
            // i % 4 cycles the types 0 to 3 and then 0 and 1 again, giving Home, Shop, PG, SCO,
            // Home, Shop.
            ad.setType(i % 4);
            ad.setDistanceCommonLocation(distances[i]);
            ads.add(ad);
        }
        ads.get(5).setIsComplete(0);
        AdReceiverAdapter adapter = new AdReceiverAdapter(ads, app(), new TextView(app()), null);
        RecyclerView parent = new RecyclerView(app());
        parent.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) shown.add(texts(render(parent, adapter, i)));
        assertEquals(Arrays.asList("Home | 742.4 meters away ", "Shop | 1000.0 meters away ", "PG | 1.0 Km away ",
                "SCO | 2.3 Km away ", "Home", "Shop"), shown);
        // The incomplete ad's card still gets a click listener.
        assertTrue(render(parent, adapter, 5).hasOnClickListeners());
    }

    @Test
    public void theNextPageExcludesEveryAdAlreadyReceived() throws Exception {
        double lat = 27.1, lng = 77.2;
        long owner = signUp(newPhone(), "secret1");
        List<String> ids = new ArrayList<>();
        // Eleven ads, so the second page holds exactly one.
        for (int i = 0; i < 11; i++) ids.add(String.valueOf(ad(owner, "Room " + i, 0, lat + 0.002 * (i + 1), lng, 0)));
        DeviceGeocoder.place("Station Square, Excludabad", lat, lng);
        AdListActivity list = buy();
        AutoCompleteTextView box = type(list, "excludabad");
        box.setListSelection(0);
        box.performCompletion();
        waitFor(() -> count(list) == 10);
        assertFalse(query(0).has("excludedIdString"));
        // The first query carries no exclusion list and starts from id 0.
        assertEquals(0, query(0).getLong("fromId"));

        grid(list).scrollToPosition(9);
        waitFor(() -> count(list) == 12);
        // The second query excludes all ten ids it already received and starts from the tenth.
        assertEquals(String.join(",", ids.subList(0, 10)), query(1).getString("excludedIdString"));
        assertEquals(ids.get(9), query(1).getString("fromId"));
        // The second page adds "Room 10" and the footer, making 12 rows.
        assertEquals(Arrays.asList("Room 10 to let", "No more ads"), titles(list).subList(10, 12));
    }

    @Test
    public void withoutNetworkASnackbarOffersRetry() throws Exception {
        double lat = 27.6, lng = 77.2;
        ad(signUp(newPhone(), "secret1"), "Hill cottage", 0, lat + 0.01, lng, 0);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // The original network is kept so it can be restored before Retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdListActivity list = nearMe("7 Hill Road, Offlinepur", lat, lng);
        assertNotNull(byText(list.getWindow().getDecorView(), "Could not load ads. Check your connection."));
        // With no network the list reports the failure in a snackbar and leaves the place box
        // empty.
        assertEquals("", text(list, R.id.autoCompleteTextView));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        press(list, "Retry");
        waitFor(() -> card(list, 0) != null);
        // Retry repeats the whole Near me flow, so the address and the card both appear.
        assertEquals("7 Hill Road, Offlinepur", text(list, R.id.autoCompleteTextView));
        assertEquals("Hill cottage to let | Home | 1500.0 | Hill cottage Road | 1.1 Km away  | 0 minutes ago", card(list, 0));
    }
}
