/*
 * Runs the My ads screen (UserAdContainer) and the ad form (CreateAd) end to end against the test
 * server. Each test first posts ads through the server, then checks both what the screens show and
 * what the server lists. seedAd and logIn share the user field and sign up at most once, so seeded
 * ads always belong to the account that logs in. The static helpers find cards and photo tiles by
 * text or id, answer the newest AlertDialog, and answer the image picker and place suggestions
 * directly. Screens change only after server replies, so steps poll with waitFor.
 * server.setGarbled and setFailing are always turned off in finally blocks, so later steps talk to
 * a working server even when a wait fails.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.zalrodor.mayanksinghal.rentlal.adapter.ImageUploadAdapter;
import com.zalrodor.mayanksinghal.rentlal.ui.AdViewImagePagerActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.CreateAd;
import com.zalrodor.mayanksinghal.rentlal.ui.UserAdContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My ads jobs: list, post with photos, manage photos, edit, delete. A tall tablet lays out
 * every card and photo tile of a screen at once; native graphics decode the photos.
 */
@Config(qualifiers = "w640dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAdsTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so each test calls newPhone once and gets its own
     * user; user stays 0 until seedAd or logIn signs up.
     */
    String phone = newPhone();
    long user;

    /** Posts a complete ad of the user's with that many photos, as the app would. */
    void seedAd(String title, int price, String place, int photos) throws Exception {
        // Signing up only while user is 0 lets several seedAd calls and the later logIn share one
        // account.
        if (user == 0) user = signUp(phone, "secret1");
        // The description is always "About " plus the title, which editAnAd reads back in the
        // form; every seeded ad gets the same coordinates.
        ad(user, "About " + title, title, 0, price, place, 30.7, 76.8, photos);
    }

    /** The user's ads as the server lists them. */
    JSONArray serverAds() throws Exception {
        // The tests read entries by index and expect them in the order the ads were posted: in
        // backPressClosesOnlyWhatHasNothingToLose entry 0 is Bare room and entry 1 is Lit room.
        return new JSONObject(post("get-all-post", "reg_id", String.valueOf(user))).getJSONArray("payload");
    }

    /**
     * Signs up first when no ad was seeded, so a test with no ads still has an account;
     * AccountTest.logIn hands back the My ads screen the tests drive.
     */
    UserAdContainer logIn() throws Exception {
        if (user == 0) user = signUp(phone, "secret1");
        return AccountTest.logIn(phone, "secret1");
    }

    /**
     * Only the RecyclerView's attached children are searched, so null means the card is not laid
     * out: either it is deleted or the list has not loaded yet; callers poll it with waitFor.
     */
    static View card(UserAdContainer myAds, String title) {
        RecyclerView list = myAds.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (byText(list.getChildAt(i), title) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Taps the card's button with that label, so the button must start CreateAd, as Edit does;
     * next then returns that form.
     */
    static CreateAd open(UserAdContainer myAds, String title, String button) throws Exception {
        waitFor(() -> card(myAds, title) != null);
        byText(card(myAds, title), button).performClick();
        return next(CreateAd.class);
    }

    /** The + button's new ad, once the server gave it an id and the form shows. */
    static CreateAd newAd(UserAdContainer myAds) throws Exception {
        // The form counts as ready only when scroll_list shows and the newest dialog is closed;
        // getLatestDialog is dereferenced, so a dialog must have been shown by then.
        myAds.findViewById(R.id.current_location).performClick();
        CreateAd create = next(CreateAd.class);
        waitFor(() -> create.findViewById(R.id.scroll_list).isShown() && !ShadowDialog.getLatestDialog().isShowing());
        return create;
    }

    /** Back from a screen that closed: My ads is in front again. */
    static void backTo(UserAdContainer myAds) {
        // onResume is called on My ads directly; the tests then wait for new or changed cards, so
        // the list is loaded again in that resume work.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(myAds);
    }

    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * The newest dialog must be an AlertDialog; idling the main looper lets the work posted by the
     * click run before the caller goes on.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message text of the newest dialog, compared against the question the app asks.
     */
    static String asked() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * getAddButtonPosition is the add tile's index. In the tests it is 3 with three photos, 4 with
     * four, and -1 once five photos fill the row.
     */
    static ImageUploadAdapter tiles(CreateAd create) {
        return (ImageUploadAdapter) ((RecyclerView) create.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** The photo tile at that place in the row. */
    static View photo(CreateAd create, int position) {
        // findViewHolderForAdapterPosition gives null for a tile that is not bound, and then this
        // throws, so callers wait for the tiles with photosShowing first.
        return ((RecyclerView) create.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until that many photo tiles show the button, Remove once uploaded or Retry once failed. */
    static void photosShowing(CreateAd create, int count, int button) throws Exception {
        RecyclerView row = create.findViewById(R.id.recycler_view);
        waitFor(() -> {
            int found = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View shown = row.getChildAt(i).findViewById(button);
                if (shown != null && shown.isShown()) found++;
            }
            // An exact count is needed, so too many tiles showing the button also keep the wait
            // going.
            return found == count;
        });
    }

    /** Taps the add tile and hands back the photos picked in the image picker. */
    static void pickPhotos(CreateAd create, int count) throws Exception {
        RecyclerView row = create.findViewById(R.id.recycler_view);
        // The add tile is waited for because it may not be bound yet right after the form opens or
        // after the row changes.
        waitFor(() -> row.findViewById(R.id.add_new) != null);
        row.findViewById(R.id.add_new).performClick();
        // The tap must have started the image picker; its intent is answered below without running
        // the picker.
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<Image> chosen = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // postANewAdWithPhotos later expects the server's copies of these files to be 1024
            // pixels wide.
            File photo = jpeg(2048);
            chosen.add(new Image(photo.getName(), photo.getPath()));
        }
        // The picked photos come back under the selectedImages extra with RESULT_OK, as the
        // picker's result that the form reads.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", chosen));
    }

    /** Types into the place field and taps the first suggestion once the list shows it. */
    static void pickPlace(CreateAd create, String typed) throws Exception {
        AutoCompleteTextView place = type(create, typed);
        // The suggestion list is reached through AutoCompleteTextView's private mPopup field by
        // reflection, so this depends on that platform field name.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(place, "mPopup")).getListView();
        waitFor(() -> suggestions.getChildCount() > 0);
        // Clicking row 0 with its view, position and id acts as a tap on the first suggestion.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, suggestions.getItemIdAtPosition(0));
    }

    @Test
    public void myAdsListsTheUsersAdsWithTheirPhotos() throws Exception {
        seedAd("Corner shop", 9000, "Sector 9, Chandigarh", 3);
        seedAd("Attic room", 4500, "Sector 10, Chandigarh", 0);
        UserAdContainer myAds = logIn();
        // Attic room is waited for because it was posted last; once it shows, Corner shop is
        // expected to be laid out too.
        waitFor(() -> card(myAds, "Attic room") != null);
        View shop = card(myAds, "Corner shop");
        // Cards show prices as decimals, so 9000 reads 9000.0.
        assertNotNull(byText(shop, "9000.0"));
        assertNotNull(byText(shop, "Sector 9, Chandigarh"));
        assertNotNull(byText(card(myAds, "Attic room"), "4500.0"));
        assertNotNull(byText(card(myAds, "Attic room"), "Sector 10, Chandigarh"));
        // Two ads give 2 more Ads, and in deleteAnAd one ad gives 3, so the count shown is four
        // minus the ads listed.
        assertEquals("2 more Ads", text(myAds, R.id.count_text));
        // The shop's three photos page as 1/3, and next_image moves the card on to 2/3.
        assertNotNull(byText(shop, "1/3"));
        shop.findViewById(R.id.next_image).performClick();
        assertNotNull(byText(shop, "2/3"));
    }

    @Test
    public void postANewAdWithPhotos() throws Exception {
        // The place and its coordinates go to DeviceGeocoder; the range search below looks around
        // those coordinates.
        DeviceGeocoder.place("Sector 17, Chandigarh", 30.7398, 76.7827);
        UserAdContainer myAds = logIn();
        CreateAd create = newAd(myAds);
        field(create, R.id.title).setText("Two room flat");
        field(create, R.id.description).setText("Sunny, near the market");
        // 12,000 with a comma is typed first so Submit rejects it as Not a number. and the form
        // stays open.
        field(create, R.id.price).setText("12,000");
        ((Spinner) create.findViewById(R.id.category)).setSelection(1);
        pickPlace(create, "Sector 17");
        pickPhotos(create, 2);
        // Submit waits until both uploads show Remove, so the ad goes out with both photos.
        photosShowing(create, 2, R.id.remove_image);
        press(create, "Submit");
        assertEquals("Not a number.", String.valueOf(field(create, R.id.price).getError()));
        assertFalse(create.isFinishing());
        field(create, R.id.price).setText("12000");
        press(create, "Submit");
        waitFor(create::isFinishing);

        backTo(myAds);
        waitFor(() -> card(myAds, "Two room flat") != null);
        assertNotNull(byText(card(myAds, "Two room flat"), "12000.0"));
        // The ad is found by a range-1 search around the geocoded coordinates, so the form must
        // have saved that place's location.
        JSONObject ad = new JSONObject(post("get-data-on-range", "receive_data",
                "{\"lat\":30.7398,\"lng\":76.7827,\"range\":1}")).getJSONArray("payload").getJSONObject(0);
        assertEquals("Two room flat", ad.getString("title"));
        assertEquals("Sector 17, Chandigarh", ad.getString("location"));
        assertEquals(1, ad.getInt("type"));
        JSONArray sent = ad.getJSONObject("ad_image_data").getJSONArray("name");
        assertEquals(2, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            // Each uploaded file read back from the server's uploads folder is 1024 pixels wide,
            // so the picked photos were scaled down before upload.
            assertEquals(1024, ImageIO.read(new URL(server.url() + "/api/web/uploads/" + sent.getString(i))).getWidth());
        }
    }

    @Test
    public void photosWhileEditing() throws Exception {
        seedAd("Garden flat", 8000, "Sector 8, Chandigarh", 3);
        CreateAd edit = open(logIn(), "Garden flat", "Edit");
        photosShowing(edit, 3, R.id.remove_image);
        // Three photos put the add tile at index 3, after them; two more fill the row to five and
        // the add tile goes, giving -1.
        assertEquals(3, tiles(edit).getAddButtonPosition());
        pickPhotos(edit, 2);
        photosShowing(edit, 5, R.id.remove_image);
        assertEquals(-1, tiles(edit).getAddButtonPosition());

        // Tapping the second tile opens the viewer at 2/5: positions count from 0 but the crumb
        // counts from 1.
        photo(edit, 1).findViewById(R.id.image_list).performClick();
        assertEquals("2/5", text(next(AdViewImagePagerActivity.class), R.id.image_bread_crumb));

        // With garbled replies the removal is confirmed, yet tile 0 shows Remove again, so the
        // photo stays.
        server.setGarbled(true);
        try {
            photo(edit, 0).findViewById(R.id.remove_image).performClick();
            yes();
            waitFor(() -> photo(edit, 0).findViewById(R.id.remove_image).isShown());
        } finally {
            server.setGarbled(false);
        }
        // The failed removal left five photos, so the add tile is still absent.
        assertEquals(-1, tiles(edit).getAddButtonPosition());
        photo(edit, 0).findViewById(R.id.remove_image).performClick();
        yes();
        // A removal that works leaves four photos with the add tile at 4, and the server then
        // holds four image ids.
        waitFor(() -> tiles(edit).getAddButtonPosition() == 4);
        assertEquals(4, serverAds().getJSONObject(0).getJSONObject("ad_image_data").getJSONArray("id").length());
    }

    @Test
    public void editAnAd() throws Exception {
        seedAd("Studio", 7000, "Sector 22, Chandigarh", 1);
        UserAdContainer myAds = logIn();
        CreateAd edit = open(myAds, "Studio", "Edit");
        assertEquals("Studio", text(edit, R.id.title));
        assertEquals("About Studio", text(edit, R.id.description));
        // The form shows the stored price as 7000.0, the way cards show it.
        assertEquals("7000.0", text(edit, R.id.price));
        assertEquals("Sector 22, Chandigarh", text(edit, R.id.autoCompleteTextView));
        photosShowing(edit, 1, R.id.remove_image);
        field(edit, R.id.price).setText("7500");
        press(edit, "Submit");
        waitFor(edit::isFinishing);

        backTo(myAds);
        // The title stays the same, so the wait holds until the reloaded card shows 7500.0.
        waitFor(() -> card(myAds, "Studio") != null && byText(card(myAds, "Studio"), "7500.0") != null);
    }

    @Test
    public void deleteAnAd() throws Exception {
        seedAd("Old shed", 1000, "Sector 1, Chandigarh", 1);
        seedAd("Loft", 6000, "Sector 2, Chandigarh", 0);
        UserAdContainer myAds = logIn();
        waitFor(() -> card(myAds, "Loft") != null);
        assertEquals("2 more Ads", text(myAds, R.id.count_text));
        // With a garbled reply the delete is confirmed and its dialog closes, but the card must
        // still be there afterwards.
        server.setGarbled(true);
        try {
            byText(card(myAds, "Old shed"), "Delete").performClick();
            yes();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.setGarbled(false);
        }
        assertNotNull(card(myAds, "Old shed"));
        byText(card(myAds, "Old shed"), "Delete").performClick();
        assertEquals("Are you sure that you want to delete this Ad ?", asked());
        yes();
        waitFor(() -> card(myAds, "Old shed") == null);
        // With one ad left the count rises from 2 to 3 more Ads.
        assertEquals("3 more Ads", text(myAds, R.id.count_text));
        assertNotNull(card(myAds, "Loft"));
        assertEquals(1, serverAds().length());
    }

    @Test
    public void myAdsWithoutAdsOrWithAFailingServer() throws Exception {
        UserAdContainer myAds = logIn();
        // With no ads the description container shows and the list stays hidden.
        waitFor(() -> myAds.findViewById(R.id.user_description_container).isShown());
        assertFalse(myAds.findViewById(R.id.recycler_view).isShown());

        server.setFailing(true);
        UserAdContainer again;
        try {
            // A second My ads screen opens while the server fails, so its first load shows the
            // error; Retry is pressed only after the server works again.
            again = launch(UserAdContainer.class, new Intent(app(), UserAdContainer.class));
            waitFor(() -> byText(again.getWindow().getDecorView(), "Server error. Please try again.") != null);
        } finally {
            server.setFailing(false);
        }
        press(again, "Retry");
        waitFor(() -> again.findViewById(R.id.user_description_container).isShown());
    }

    @Test
    public void aPhotoWhoseUploadFailedIsRemovedAtOnceOrRetried() throws Exception {
        CreateAd create = newAd(logIn());
        server.setFailing(true);
        try {
            pickPhotos(create, 2);
            // Both uploads fail while the server fails, so both tiles show Retry.
            photosShowing(create, 2, R.id.retry_upload);
        } finally {
            server.setFailing(false);
        }
        // Retrying tile 0 with the server back uploads it, which leaves one tile on Retry.
        photo(create, 0).findViewById(R.id.retry_upload).performClick();
        photosShowing(create, 1, R.id.retry_upload);
        // Tile 1 is still the failed photo; tapping its remove button opens no new dialog, since
        // the newest dialog stays the same object, and the tile goes at once.
        Dialog before = ShadowDialog.getLatestDialog();
        photo(create, 1).findViewById(R.id.remove_image).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        // Two items remain: the uploaded photo and the add tile.
        waitFor(() -> tiles(create).getItemCount() == 2);
        photosShowing(create, 1, R.id.remove_image);
        // The server holds one image id, the one from the retried upload.
        assertEquals(1, serverAds().getJSONObject(0).getJSONObject("ad_image_data").getJSONArray("id").length());
    }

    @Test
    public void anUploadAnsweredWithAnErrorPageFailsAndTilesBoundAgainShowTheirOwnState() throws Exception {
        CreateAd create = newAd(logIn());
        // An upload answered with a garbled page counts as failed, so the tile shows Retry.
        server.setGarbled(true);
        try {
            pickPhotos(create, 1);
            photosShowing(create, 1, R.id.retry_upload);
        } finally {
            server.setGarbled(false);
        }
        pickPhotos(create, 1);
        // Exactly two tiles show Remove, so the failed tile shows it as well as Retry.
        photosShowing(create, 2, R.id.remove_image);
        // Tile 0 is the failed photo and goes without a dialog; the photo that moves into its
        // place must show Remove and no Retry, the state of its own upload.
        photo(create, 0).findViewById(R.id.remove_image).performClick();
        waitFor(() -> tiles(create).getItemCount() == 2);
        photosShowing(create, 1, R.id.remove_image);
        photosShowing(create, 0, R.id.retry_upload);
    }

    /** On a phone the row lays out four of the five tiles, so the fifth has not been bound yet. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aPhotoBesideOneNotYetInViewOpensTheViewer() throws Exception {
        seedAd("Long hall", 5000, "Sector 5, Chandigarh", 5);
        CreateAd edit = open(logIn(), "Long hall", "Edit");
        // On the phone only four tiles are bound, so the wait is for four.
        photosShowing(edit, 4, R.id.remove_image);
        // Tile 3 opens the viewer at 4/5 while tile 4 is unbound, so the viewer still counts all
        // five photos.
        photo(edit, 3).findViewById(R.id.image_list).performClick();
        assertEquals("4/5", text(next(AdViewImagePagerActivity.class), R.id.image_bread_crumb));
    }

    @Test
    public void titleAndDescriptionCountTheirCharactersUpToTheirCaps() throws Exception {
        CreateAd create = newAd(logIn());
        assertEquals("( 0 / 20 )", text(create, R.id.title_max_char));
        field(create, R.id.title).setText("abc");
        assertEquals("( 3 / 20 )", text(create, R.id.title_max_char));
        // Twenty-five characters are cut to the cap of 20, and the counter stops at 20.
        field(create, R.id.title).setText("a".repeat(25));
        assertEquals("a".repeat(20), text(create, R.id.title));
        assertEquals("( 20 / 20 )", text(create, R.id.title_max_char));
        // The description is cut from 160 characters to its cap of 150.
        field(create, R.id.description).setText("d".repeat(160));
        assertEquals("d".repeat(150), text(create, R.id.description));
        assertEquals("( 150 / 150 )", text(create, R.id.description_max_char));
    }

    @Test
    public void submitAsksForEveryFieldAndAPhoto() throws Exception {
        CreateAd create = newAd(logIn());
        press(create, "Submit");
        for (int id : new int[]{R.id.title, R.id.description, R.id.price, R.id.autoCompleteTextView}) {
            assertEquals("Required.", String.valueOf(field(create, id).getError()));
        }
        // The missing photo is reported as text in the window, not as a field error, and the form
        // stays open.
        assertNotNull(byText(create.getWindow().getDecorView(), "Please add at least one photo."));
        assertFalse(create.isFinishing());
    }

    @Test
    public void backPressClosesOnlyWhatHasNothingToLose() throws Exception {
        seedAd("Bare room", 3000, "Sector 3, Chandigarh", 0);
        seedAd("Lit room", 3500, "Sector 4, Chandigarh", 1);
        UserAdContainer myAds = logIn();
        // While the server fails the new ad gets no id and the form offers Retry; back then closes
        // it at once without asking, as nothing is lost.
        server.setFailing(true);
        try {
            myAds.findViewById(R.id.current_location).performClick();
            CreateAd noId = next(CreateAd.class);
            waitFor(() -> byText(noId.getWindow().getDecorView(), "Retry") != null);
            noId.onBackPressed();
            assertTrue(noId.isFinishing());
        } finally {
            server.setFailing(false);
        }

        // A new ad with an id but no photos asks before closing and stays open until the answer is
        // yes.
        CreateAd withId = newAd(myAds);
        withId.onBackPressed();
        assertEquals("Your ad has no photos yet. Go back anyway?", asked());
        assertFalse(withId.isFinishing());
        yes();
        assertTrue(withId.isFinishing());

        CreateAd mended = open(myAds, "Lit room", "Edit");
        photosShowing(mended, 1, R.id.remove_image);
        // With the title emptied, the question is cancelled and the form stays; once the title is
        // back, the plain question is asked instead.
        field(mended, R.id.title).setText("");
        mended.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        field(mended, R.id.title).setText("Lit room");
        mended.onBackPressed();
        assertEquals("Are you sure you want to go back?", asked());
        yes();
        assertTrue(mended.isFinishing());
        // Lit room, the server's second ad, stays complete after leaving with its title restored.
        assertEquals(1, serverAds().getJSONObject(1).getInt("is_complete"));

        CreateAd edit = open(myAds, "Bare room", "Edit");
        // The card from before the edit is kept, so the final wait can check that My ads later
        // shows a different view for Bare room.
        View complete = card(myAds, "Bare room");
        field(edit, R.id.title).setText("");
        edit.onBackPressed();
        assertEquals("Your ad is incomplete and will be hidden until you finish it. Go back anyway?", asked());
        yes();
        waitFor(edit::isFinishing);
        // Leaving Bare room with an empty title after the warning makes the server mark it
        // incomplete, with is_complete 0.
        assertEquals(0, serverAds().getJSONObject(0).getInt("is_complete"));
        backTo(myAds);
        waitFor(() -> card(myAds, "Bare room") != null && card(myAds, "Bare room") != complete);
    }
}
