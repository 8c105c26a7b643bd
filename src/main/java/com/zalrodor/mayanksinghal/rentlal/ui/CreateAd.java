/*
 * Runs the screen that creates or edits one rental ad, held in an Ad object passed in through the
 * intent extras and changed in place as the user fills the form. For a new ad it first posts the
 * registration id to get a server ad id; for an existing ad it fills the fields and image strip
 * from the model instead. Title and description get live character counters, location comes from
 * Google Places autocomplete, category from a spinner, and gallery images are compressed and
 * inserted before a trailing placeholder slot. Submitting validates, serializes the model with
 * Gson and posts it, and back press goes through a confirmation dialog that may tell the server to
 * mark the ad incomplete.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.GoogleApi.GoogleLocation;
import com.zalrodor.mayanksinghal.rentlal.GoogleApi.PlaceAutocompleteAdapter;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.ImageUploadAdapter;
import com.zalrodor.mayanksinghal.rentlal.interfaces.GoogleCustomPlace;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.ImageUpload;
import com.zalrodor.mayanksinghal.rentlal.pre.GetCompressedImage;
import com.zalrodor.mayanksinghal.rentlal.pre.ImageCompression;
import com.zalrodor.mayanksinghal.rentlal.textListener.EditTextListener;
import com.zalrodor.mayanksinghal.rentlal.textListener.TextLengthListener;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nguyenhoanglam.imagepicker.model.Image;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Text fields stay in their views until submitData copies them into adModel, while category, place
 * and images are written into adModel or imageUploadList as soon as they change.
 */
public class CreateAd extends BaseActivity {
    private static int numUploadImage = 5;
    /**
     * Title limit handed to EditTextListener and shown as the right-hand number of the counter, so
     * the counter starts as "( 0 / 20 )".
     */
    private static int titleMaxCharVal = 20;
    /**
     * Description limit, used the same way as the title limit, so its counter starts as "( 0 / 150
     * )".
     */
    private static int descriptionMaxCharVal = 150;
    private GifImageView gifImageView;
    private RelativeLayout loaderCont;
    private RelativeLayout serverError;
    private RelativeLayout errorCont;
    private TextView descriptionMaxChar;
    private TextView titleMaxChar;
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    private Spinner spinner;
    private EditText description;
    private EditText price;
    private EditText title;
    private RelativeLayout finalSubmitLayout;
    private AutoCompleteTextView mAutocompleteView;
    private ImageUploadAdapter imageUploadAdapter;
    /**
     * Backing list given to ImageUploadAdapter; every add here is followed by a notify call on
     * that adapter, and the last entry is the placeholder from setImageUploads.
     */
    private List<ImageUpload> imageUploadList = new ArrayList<>();
    /**
     * The ad being created or edited, read from the intent in onCreate; listeners, validation and
     * every server call read or write it.
     */
    private Ad adModel;
    /**
     * Label for the progress dialog in submitData and setAdInComplete, replaced in onCreate by the
     * Create or Update string once the model is known.
     */
    private String loadString = "Loading";
    private ScrollView scrollList;
    /**
     * Stays REGISTRATION_NOT_SET until the initial registration returns a real ad id;
     * handleBackPress uses it to decide whether a new ad can close without a dialog.
     */
    private int exitActivityReason = GlobalConstants.REGISTRATION_NOT_SET;
    private ImageView cancelError;
    private TextView errorText;
    private TextView textViewError;
    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_user_create_ads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loaderCont=(RelativeLayout)findViewById(R.id.loading_cont);
        gifImageView=(GifImageView)findViewById(R.id.gif_loader);
        scrollList = (ScrollView) findViewById(R.id.scroll_list);
        descriptionMaxChar = (TextView) findViewById(R.id.description_max_char);
        titleMaxChar = (TextView) findViewById(R.id.title_max_char);
        description = (EditText) findViewById(R.id.description);
        price = (EditText) findViewById(R.id.price);
        title = (EditText) findViewById(R.id.title);
        // Must come after title, description and both counter views are looked up, because it
        // attaches listeners to them and sets their initial text.
        setMaxCharForEditText();
        finalSubmitLayout = (RelativeLayout) findViewById(R.id.final_submit_layout);
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Registered before adModel is read a few lines below; the success callback touches
        // adModel only when a place is delivered, not when it is registered.
        getGoogleAutoComplete();
        price.addTextChangedListener(new OnTextChange());
        price.setRawInputType(Configuration.KEYBOARD_12KEY);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The extras must carry the ad as a Serializable under the key "Ad", the simple name of
        // the Ad class.
        adModel = (Ad) extras.getSerializable(Ad.class.getSimpleName());
        if(adModel!=null){
            // isNew chooses the wording of the progress dialog shown while saving.
            if(adModel.getIsNew())
                loadString=getString(R.string.Create);
            else
                loadString=getString(R.string.Update);
        }
        // The adapter gets both the shared image list and the ad, so later inserts into
        // imageUploadList show up after the notify calls.
        imageUploadAdapter=new ImageUploadAdapter(imageUploadList,this,adModel);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageUploadAdapter);
        // setImageUploads must run before checkIfNew: old images are inserted in front of the last
        // slot, which only exists once the placeholder has been added.
        setDropDown();
        setImageUploads();
        checkIfNew();
    }

    /**
     * Wires the title and description fields to EditTextListener with their limits; its callbacks
     * refresh the counter on each length change and write back text trimmed to the limit.
     */
    private void setMaxCharForEditText() {
        String max_char_title=returnMaxChar(0,titleMaxCharVal);
        titleMaxChar.setText(max_char_title);
        EditTextListener title_text_listener=new EditTextListener();
        title_text_listener.setEditText(title);
        title_text_listener.setMaxLength(titleMaxCharVal);
        title_text_listener.setRemoveExtendedChars(true);
        title_text_listener.setOnTextChange(new TextLengthListener() {
            @Override
            public void numCharacters(int numCharacter) {
                Log.d("removing", "getting numchar " + numCharacter);
                // Rebuilds the counter from the reported length, for example 12 characters gives
                // "( 12 / 20 )".
                String max_char_title=returnMaxChar(numCharacter,titleMaxCharVal);
                titleMaxChar.setText(max_char_title);
            }

            @Override
            public void removeExtraCharacters(CharSequence charSequence) {
                Log.d("removing", "removing extra char " + charSequence.toString());
                title.setText(charSequence);
                title.setSelection(title.getText().length());
            }
        });


        String max_char_description=returnMaxChar(0,descriptionMaxCharVal);
        descriptionMaxChar.setText(max_char_description);
        EditTextListener description_text_listener=new EditTextListener();
        description_text_listener.setEditText(description);
        description_text_listener.setMaxLength(descriptionMaxCharVal);
        description_text_listener.setRemoveExtendedChars(true);
        description_text_listener.setOnTextChange(new TextLengthListener() {
            @Override
            public void numCharacters(int numCharacter) {
                Log.d("removing", "getting numchar " + numCharacter);
                String max_char_description=returnMaxChar(numCharacter,descriptionMaxCharVal);
                descriptionMaxChar.setText(max_char_description);
            }

            @Override
            public void removeExtraCharacters(CharSequence charSequence) {
                Log.d("removing", "removing extra char " + charSequence.toString());
                description.setText(charSequence);
                description.setSelection(description.getText().length());
            }
        });
    }

    /**
     * Formats a counter; returnMaxChar(12, 20) returns "( 12 / 20 )".
     */
    private String returnMaxChar(int numChar, int maxChar) {
        return "( " + numChar + " / " + maxChar + " )";
    }

    /**
     * Connects the autocomplete view to GoogleLocation; only the success callback changes state,
     * and the two failure callbacks just log.
     */
    private void getGoogleAutoComplete() {
        GoogleLocation googleLocation=new GoogleLocation(this, mAutocompleteView);
        googleLocation.getLocation(new GoogleCustomPlace() {
            @Override
            public void onSuccess(Place place) {
                Log.d("gettting", "getting location success " + place.getAddress());
                // Address, latitude and longitude are all set from the same Place, so the
                // submitted location and coordinates match.
                adModel.setLocation(String.valueOf(place.getAddress()));
                adModel.setLat(place.getLatLng().latitude);
                adModel.setLng(place.getLatLng().longitude);
            }

            @Override
            public void onFailure(PlaceBuffer places) {
                Log.d("gettting", "getting location failure " + places.getStatus().getStatusMessage());
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("gettting", "getting location connection failure " + connectionResult.getErrorMessage());
            }
        });

    }

    private void hideServerErrorLayout(){
        serverError.setVisibility(View.GONE);
        textViewError.setText("");
    }

    /**
     * code picks what the action button does: SUBMIT_POST_ERROR retries submitData,
     * CONNECTING_POST_ERROR retries startInitialRegistration, and any other code (3 is used for a
     * missing image) just dismisses.
     */
    private void openSnackbar(String displayText, int code, String buttonText) {
        // Final copy of code so the anonymous click listener can read it after this method
        // returns.
        final int errorCode = code;
        Snackbar snackbar = Snackbar.make(coordinatorLayout, displayText
                , Snackbar.LENGTH_LONG)
                .setAction(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (errorCode) {
                            case GlobalConstants.SUBMIT_POST_ERROR:
                                submitData();
                                break;
                            case GlobalConstants.CONNECTING_POST_ERROR:
                                startInitialRegistration();
                                break;
                            default:
                                break;
                        }
                    }
                }).setDuration(800000);

        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        // snackbar_text is the message view inside the design library's Snackbar layout; it is
        // looked up only to recolor the message.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Branches on isNew: a new ad needs a server id first, while an existing ad has its saved
     * values copied into the views, skipping any that are null.
     */
    public void checkIfNew(){
        if(adModel.getIsNew()){
           startInitialRegistration();
        }else{
            scrollList.setVisibility(View.VISIBLE);
            if(adModel.getLocation()!=null){
                mAutocompleteView.setText(adModel.getLocation());
            }
            if(adModel.getDescription()!=null){
                description.setText(adModel.getDescription());
            }
            if(adModel.getPrice()!=null) {
                price.setText(String.valueOf(adModel.getPrice()));
            }
            if(adModel.getTitle()!=null){
                title.setText(adModel.getTitle());
            }
            // getAdImageName and getAdImageId are parallel lists paired by index, so the id list
            // must have at least as many entries as the name list.
            if(adModel.getAdImageName().size()>0) {
                // Marks the adapter as already holding uploaded images; handleBackPress reads this
                // flag to pick its message and whether to revert.
                imageUploadAdapter.setImageUploaded(true);
                for(int i=0;i<adModel.getAdImageName().size();i++){
                    String imageName = adModel.getAdImageName().get(i);
                    Integer imageId = adModel.getAdImageId().get(i);
                    Log.d("set image","set image name "+imageName+"  image id "+imageId);
                    int itemSize = imageUploadAdapter.getItemCount();
                    ImageUpload currentImage = new ImageUpload();
                    currentImage.setIsOldImage(true);
                    currentImage.setIsNew(false);
                    currentImage.setImageId(imageId);
                    currentImage.setImageName(imageName);
                    // Inserts one slot before the end so the placeholder stays last: with only the
                    // placeholder, count is 1 and the image goes to index 0; the next goes to
                    // index 1 when count is 2.
                    imageUploadList.add(itemSize - 1, currentImage);
                    imageUploadAdapter.notifyItemInserted(itemSize - 1);
                }
                // Called once, after all saved images are in the list, and handed both the list
                // and the adapter.
                manageImageUpload();
            }
        }
    }

    private void manageImageUpload() {
        ImageUpload.manageImageUpload(imageUploadList,imageUploadAdapter);
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout; it just reruns the
     * registration.
     */
    public void tryAgain(View view){
        startInitialRegistration();
    }
    /**
     * Asks the server for a new ad id for this registration id; with no network it shows a
     * snackbar whose retry action calls this method again.
     */
    public void startInitialRegistration() {
        if(!GlobalConstants.isNetworkAvailable(this)){
            openSnackbar(getString(R.string.net_connection_mobile_data),GlobalConstants.CONNECTING_POST_ERROR,getString(R.string.snackbar_message_retry));
        }else {
            showProgressDialog(getString(R.string.connecting));
            AsyncHttpClient client = new AsyncHttpClient();
            // Connect timeout of 300000 ms, that is 300 seconds; the other posts in this class use
            // the same value.
            client.setConnectTimeout(300000);
            RequestParams params = new RequestParams();
            params.put("reg_id", adModel.getRegistrationId());
            String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_INITIAL_REGISTER_AD;
            client.post(serverPath, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    // The form becomes visible on any HTTP success, including a -1 reply.
                    scrollList.setVisibility(View.VISIBLE);
                    try {
                        String s = new String(responseBody, "UTF-8");
                        Log.d("get ", "get image path status_code " + s);
                        Log.d("get ", "get image path status_code register " + s);
                        // The reply body is the new ad id as decimal text, for example "42"
                        // becomes 42.
                        Integer ad_id = Integer.valueOf(s);
                        // A reply of -1 is a refusal: the retry snackbar is shown and
                        // exitActivityReason stays unset, so back press then closes without a
                        // dialog.
                        if(ad_id==-1){
                            openSnackbar(getString(R.string.net_connection),GlobalConstants.CONNECTING_POST_ERROR,getString(R.string.snackbar_message_retry));
                        }else{
                            // Recording a real id here is what makes handleBackPress ask for
                            // confirmation before leaving a new ad.
                            exitActivityReason=GlobalConstants.REGISTRATION_WITH_OUT_IMAGE_UPLOAD;
                            adModel.setId(ad_id);
                        }
                        Log.d("ad id", "Ad Id " + ad_id);
                    } catch (UnsupportedEncodingException ex) {
                        Log.d("unsupported", "unsupported exception " + ex.getMessage());
                    }
                    hideProgressDialog();
                }

                @Override
                public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable t) {
                    Log.d("get ", "get image path status_code register " + status_code+"   "+t.getMessage());
                    hideProgressDialog();
                    openSnackbar(getString(R.string.net_connection),GlobalConstants.CONNECTING_POST_ERROR,getString(R.string.snackbar_message_retry));
                }

                @Override
                public void onProgress(long pos, long len) {
                    super.onProgress(pos, len);
                    Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
                }
            });
        }
    }

    /**
     * Puts the placeholder entry, built with true, at the front of the empty list, where it ends
     * up last because every later insert goes before the final slot.
     */
    public void setImageUploads() {
        imageUploadList.add(0,new ImageUpload(true));
        imageUploadAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the category spinner from R.array.languages and keeps adModel's type equal to the
     * chosen position.
     */
    public void setDropDown() {
        spinner = (Spinner) findViewById(R.id.category);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.languages, R.layout.spinner_item_post_category);
        adapter.setDropDownViewResource(R.layout.spinner_item_drop_down_post_category);
        spinner.setAdapter(adapter);
        // Restores the saved category index; when type is null the spinner keeps its first entry.
        if(adModel.getType()!=null){
            Log.d("model type","Ad type new "+adModel.getType());
            spinner.setSelection(adModel.getType());
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The position itself is stored, so types are indexes into R.array.languages and
                // reordering that array changes their meaning.
                adModel.setType(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("place", "place activity " + requestCode+"    result code "+resultCode);
        // Only the gallery request is handled, and only when it returns RESULT_OK; every other
        // result is ignored.
        if (requestCode == GlobalConstants.REQUEST_IMAGE_GALLERY_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The picker returns its choices under "selectedImages" as a parcelable list of
                // Image objects.
                ArrayList<Image> images = intent.getParcelableArrayListExtra("selectedImages");
                for (int i = 0; i < images.size(); i++) {
                    Log.d("image paths", "image path getting old " + images.get(i).getPath());
                    // Each picked image gets its own ImageCompression task; the list changes only
                    // when that task reports the compressed file path.
                    ImageCompression imageCompression = new ImageCompression(getBaseContext(), new GetCompressedImage() {
                        @Override
                        public void getImagePath(String path) {
                            Log.d("image paths", "image path getting new " + path);
                            int itemSize = imageUploadAdapter.getItemCount();
                            ImageUpload currentImage = new ImageUpload();
                            currentImage.setIsOldImage(false);
                            currentImage.setIsNew(true);
                            currentImage.setImagePath(path);
                            // Same before-the-placeholder insert as for saved images, but flagged
                            // as new so it is distinguished from server images.
                            imageUploadList.add(itemSize - 1, currentImage);
                            imageUploadAdapter.notifyItemInserted(itemSize - 1);
                        }

                        @Override
                        public void onProgress() {
                        }
                    });
                    imageCompression.execute(images.get(i).getPath());
                }
            }
        }
    }

    /**
     * Takes a View so it can be bound as the submit click handler.
     */
    public void submit(View view) {
        submitData();
    }

    /**
     * Runs the visible validation; on success copies the text fields into adModel and posts the
     * whole model as JSON, closing the screen when the server accepts it.
     */
    private void submitData() {
        if(returnValidation(false)) {
            adModel.setDescription(description.getText().toString());
            adModel.setTitle(title.getText().toString());
            // Validation has checked that the price text parses as a float.
            adModel.setPrice(Float.valueOf(price.getText().toString()));
            Gson gson = new Gson();
            // The JSON carries every field of adModel, including id, type, location, coordinates
            // and image lists set elsewhere on this screen.
            String adObject = gson.toJson(adModel);
            Log.d("ad model data ","admodel data "+adObject);
            // The network check comes after the fields are copied, and a retry from the snackbar
            // calls submitData again, which validates and copies the views afresh.
            if(!GlobalConstants.isNetworkAvailable(this)){
                openSnackbar(getString(R.string.net_connection_mobile_data),GlobalConstants.SUBMIT_POST_ERROR,getString(R.string.snackbar_message_retry));
            }else{
                showProgressDialog(loadString);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setConnectTimeout(300000);
                RequestParams params = new RequestParams();
                params.put("register_data", adObject);
                String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_FINAL_REGISTER_AD;
                client.post(serverPath, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                        try {
                            // Stores the UPDATE_CREATE_DATA flag in preferences when the save
                            // succeeds, before the reply is parsed.
                            PrefUtils.putInt(getBaseContext(),"UPDATE_CREATE_DATA",GlobalConstants.UPDATE_CREATE_DATA);
                            String s = new String(responseBody, "UTF-8");
                            Log.d("get ", "get image path status_code " + s);
                            Log.d("get ", "get image path status_code register " + s);
                            // The reply is parsed as an ad id but only logged; the screen closes
                            // regardless of its value.
                            Integer ad_id = Integer.valueOf(s);
                            Log.d("return id","return ad id "+ad_id);
                            Log.d("ad id", "Ad Id " + ad_id);
                            hideProgressDialog();
                            finish();
                        } catch (UnsupportedEncodingException ex) {
                            Log.d("unsupported", "unsupported exception " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable t) {
                        Log.d("get ", "get image path status_code register " + status_code+"   "+t.getMessage());
                        hideProgressDialog();
                        // The retry action of this snackbar runs submitData again.
                        openSnackbar(getString(R.string.net_connection),GlobalConstants.SUBMIT_POST_ERROR,getString(R.string.snackbar_message_retry));
                    }

                    @Override
                    public void onProgress(long pos, long len) {
                        super.onProgress(pos, len);
                        Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
                    }
                });
            }
        }else{
            Log.d("error","field errors ");
        }
    }

    /**
     * Checks price, description, title, image count and location; backPressVal true makes the
     * check silent, so handleBackPress can test the form without marking fields or showing a
     * snackbar.
     */
    public Boolean returnValidation(Boolean backPressVal){
        // There is no early return, so every failing field is marked in one pass; a blank price
        // and a blank title both get "Required." and the result is false.
        Boolean validation=true;
        if (price.getText().toString().trim().equals("")) {
            validation=false;
            if(!backPressVal) {
                price.setError("Required.");
            }
        } else {
            try {
                // Parsed only as a test: "12.5" passes, while "abc" fails and sets "Not a
                // number.".
                Float.valueOf(price.getText().toString());
            } catch (NumberFormatException e) {
                validation=false;
                if(!backPressVal) {
                    price.setError("Not a number.");
                }
            }
        }
        if (description.getText().toString().trim().equals("")) {
            validation=false;
            if(!backPressVal) {
                description.setError("Required.");
            }
        }
        if (title.getText().toString().trim().equals("")) {
            validation=false;
            if(!backPressVal) {
                title.setError("Required.");
            }
        }
        // A size of one is treated as no image chosen, the single entry being the placeholder from
        // setImageUploads.
        if (imageUploadList.size() == 1) {
            validation=false;
            if(!backPressVal) {
                openSnackbar(getString(R.string.no_image_uploaded), 3, getString(R.string.snackbar_message_ok));
            }
        }
        // Location is checked on the raw text without trimming, and nothing here checks whether a
        // place was actually picked.
        if(mAutocompleteView.getText().toString().equals("")){
            validation=false;
            if(!backPressVal) {
                mAutocompleteView.setError("Required.");
            }
        }
        return validation;
    }

    /**
     * Clears only the text; adModel keeps the location and coordinates from the last place picked.
     */
    public void clearLocation(View view) {
        mAutocompleteView.setText("");
    }

    private class OnTextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    public void onBackPressed() {
        Log.d("on data", "on data update ");

        // super.onBackPressed is never called, so the screen closes only through the finish calls
        // in handleBackPress and its dialog.
        handleBackPress();
    }


    /**
     * These flags are fields because the dialog's Yes listener reads them after handleBackPress
     * has returned.
     */
    Boolean ifWithImageUpload=false;
    Boolean ifNewReg=false;
    Boolean revertRegistration=false;
    /**
     * Chooses the exit path: a new ad with no server id closes at once; otherwise a Yes/No dialog
     * appears whose message depends on whether the ad is new and whether images were uploaded.
     */
    public  void handleBackPress(){
        String messageVal;
        // Editing an existing ad: the form is checked silently to see whether it could still be
        // saved.
        if(!adModel.getIsNew()){
            ifNewReg=false;
            revertRegistration=false;
            if(!returnValidation(true)){
                if(!imageUploadAdapter.getImageUploaded()){
                    // An invalid form with no uploaded images sets revertRegistration, so Yes
                    // marks the ad incomplete on the server instead of simply closing.
                    revertRegistration=true;
                    messageVal=getString(R.string.back_press_sure_with_out_image_upload_old);
                }else{
                    messageVal=getString(R.string.back_press_sure_message_common);
                }
            }else{
                messageVal=getString(R.string.back_press_sure_message_common);
            }
        }else{
            ifNewReg=true;
            // exitActivityReason is still unset when the server never returned an id, for example
            // after a -1 reply, and nothing would be left on the server, so the screen closes
            // without asking.
            if(exitActivityReason==GlobalConstants.REGISTRATION_NOT_SET){
                finish();
                return;
            }
            if(imageUploadAdapter.getImageUploaded()){
                messageVal=getString(R.string.back_press_sure_with_image_upload);
                ifWithImageUpload=true;
            }else{
                messageVal=getString(R.string.back_press_sure_with_out_image_upload);
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(CreateAd.this);
        alert.setMessage(messageVal);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // For a new ad, Yes closes the screen in both image branches; for an existing ad
                // it closes directly unless revertRegistration sends it through setAdInComplete
                // first.
                if(ifNewReg){
                    if(ifWithImageUpload){
                        finish();
                        Log.d("with","image upload with ");
                    }else{
                        finish();
                        Log.d("with","image upload with out ");
                    }
                }else{
                    if(revertRegistration){
                        Log.d("with","image upload with updates revert "+adModel.getId());
                        setAdInComplete();
                    }else{
                        finish();
                        Log.d("with","image upload with updates no revert");
                    }
                }
            }
        });

        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // No only cancels the dialog and keeps the user on the form.
                        dialog.cancel();
                    }
                });
        alert.show();
    }
    /**
     * Posts the ad id to the incomplete path; success, an encoding error and a network failure all
     * end by finishing the screen, so leaving never waits on a retry.
     */
    private void setAdInComplete() {
        showProgressDialog(loadString);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(300000);
        RequestParams params = new RequestParams();
        params.put("ad_id", adModel.getId());
        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_SET_AD_INCOMPLETE;
        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("get ", "get image path status_code in_complete " + s);
                    Log.d("get ", "get image path status_code register in_complete " + s);
                    hideProgressDialog();
                    finish();
                } catch (UnsupportedEncodingException ex) {
                    Log.d("unsupported", "unsupported exception " + ex.getMessage());
                    finish();
                }
            }

            @Override
            public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable t) {
                hideProgressDialog();
                finish();
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);
                Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
            }
        });
    }
}
