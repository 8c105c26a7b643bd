/*
 * Holds the app-wide settings. These are the server base URL and the endpoint segments joined to
 * it, the numeric and string result codes that responses are compared against, and the property
 * category codes and labels. A few static helpers check network state, log the user out, and put
 * an emboss effect on a TextView. Every field is a compile-time or class-load constant, so callers
 * read them directly and share no mutable state.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.content.Context;
import android.content.Intent;
import android.graphics.EmbossMaskFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.ui.MainActivity;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;

public class GlobalConstants {

    public final static String IP_ADDRESS = "rentals-api.example";
    public final static String SERVER = System.getProperty("rentlal.server", "https://" + IP_ADDRESS);
    /**
     * Both prefixes begin with a slash, so a trailing slash on SERVER would give a double slash.
     * GLOBAL_HTTP_PATH ends with one, so the PATH_ segments are appended directly, e.g.
     * GLOBAL_HTTP_PATH + PATH_INITIAL_DELETE_IMAGE_AD.
     */
    public final static String GLOBAL_HTTP_PATH_IMAGE_UPLOADS = SERVER+"/api/web/uploads/";
    public final static String GLOBAL_HTTP_PATH = SERVER+"/api/web/v1/rentlals/";
    /**
     * Endpoint segments with no leading slash, meant to follow GLOBAL_HTTP_PATH.
     */
    public final static String PATH_FINAL_REGISTER_AD = "final-reg";
    public final static String PATH_INITIAL_REGISTER_AD = "initial-reg";
    public final static String PATH_COMPLETE_VERIFICATION = "complete-verification";
    public final static String PATH_SEND_OTP = "send-otp";
    public final static String PATH_MATCH_USER = "match-user";
    public final static String PATH_SET_AD_INCOMPLETE = "set-ad-incomplete";
    public final static String PATH_REGISTER_AD = "register-ad";
    public final static String PATH_LOGIN_USER = "login-user";
    public final static String PATH_IMAGE_UPLOAD = "image-upload";
    public final static String PATH_DELETE_AD = "delete-ad";
    public final static String PATH_INITIAL_DELETE_IMAGE_AD = "delete-image";
    public final static String PATH_GET_DATA_ON_RANGE = "get-data-on-range";
    public final static String PATH_GET_DATA_ON_SEARCH = "get-data-on-search";
    public final static String PATH_GET_SEARCH_DATA = "return-search-data";
    public final static String PATH_GET_ALL_POST = "get-all-post";
    public final static String PATH_CHANGE_PASSWORD = "change-password";
    public static final int FAILURE_CODE = 0;
    public static final int SUCCESS_CODE = 1;
    public static final int NO_DATA_CODE = 2;

    //Location TAGS
    public static final int GOOGLE_LOCATION_REQUEST_CHECK_SETTINGS = 0x8;
    public static final int REQUEST_CODE_AUTOCOMPLETE = 4;
    public static final int REQUEST_IMAGE_GALLERY_CAPTURE = 0x1;
    public final static String CURRENT_LOCATION = "CurrentLocation";
    public final static String SET_LOCATION = "SetLocation";



    /**
     * Several groups reuse the same numbers: VERIFICATION_ERROR, ALREADY_REGISTERED and
     * CONNECTING_POST_ERROR are all 2, and many codes are 0 or 1. A value is only meaningful
     * together with the request that produced it.
     */
    public static final int VERIFICATION_SUCCESS = 1;
    public static final int VERIFICATION_FAILED = 0;
    public static final int VERIFICATION_ERROR = 2;
    public static final int ALREADY_REGISTERED = 2;
    public static final int CONNECTING_POST_ERROR = 2;
    public static final int SUBMIT_POST_ERROR = 1;
    public static final int USER_NOT_MATCHED = 0;
    public static final int USER_MATCHED = 1;
    public static final int UPDATE_CREATE_DATA_NULL = 0;
    public static final int UPDATE_CREATE_DATA = 1;
    public static final int CHANGE_PASSWORD_FAILURE = 0;
    public static final int CHANGE_PASSWORD_SUCCESS = 1;
    public static final int CHANGE_PASSWORD_USER_NOT_FOUND = 2;
    public static final int LOGIN_FAIL_NUMBER = 0;
    public static final int LOGIN_FAIL_PASSWORD = -1;
    public static final int LOGIN_SUCCESS = 1;

    /**
     * REGISTRATION_NOT_SET is -1, so it stays distinct from the three positive registration
     * states.
     */
    public static final int REGISTRATION_NOT_SET = -1;
    public static final int REGISTRATION_WITH_OUT_IMAGE_UPLOAD = 1;
    public static final int REGISTRATION_WITH_IMAGE_UPLOAD = 2;
    public static final int NO_IMAGE_UPLOAD = 3;

    public static final int ENTER_PHONE_ACTIVITY_VAL = 1;
    public static final int OTP_ACTIVITY_VAL = 1;
    public static final int LOGIN_ACTIVITY_VAL = 1;
    public static final String S_HOME_TYPE = "Home";
    public static final String S_SHOP_TYPE = "Shop";
    public static final String S_PG_TYPE = "PG";
    public static final String S_SCO_TYPE = "SCO";
    /**
     * These are the keys that CategoryType maps to the S_ labels above. PG is 2 and SCO is 3,
     * which is not the order of the label declarations.
     */
    public static final int HOME_TYPE = 0;
    public static final int SHOP_TYPE = 1;
    public static final int PG_TYPE = 2;
    public static final int SCO_TYPE  = 3;
    public static final int OTP_SUCCESS_CODE = 1;
    public static final int AD_COMPLETE = 1;
    public static final int AD_IN_COMPLETE = 0;
    public static final int AD_DEL_SUCCESS = 1;
    public static final int AD_DEL_FAILURE = -1;
    public static final int AD_DEL_NOT_FOUND = 0;
    /**
     * OTP outcomes are compared as strings, while OTP_FAILURE_CODE is an int, so the two are
     * checked in different ways.
     */
    public static final String OTP_SUCCESS = "000";
    public static final String OTP_NUMBER_INVALID = "13";
    public static final int OTP_FAILURE_CODE = -1;

    public static final int MAXIMUM_AD_POST = 4;

    public static final String PROGRESS_VERIFYING = "Verifying...";
    public static final String PROGRESS_REGISTRING = "Registring...";
    public static final String PROGRESS_LOGGING = "Logging...";
    public static final String PROGRESS_CHANGING_PASSWORD = "Changing...";


    /**
     * Returns true only when an active network exists and is fully connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Looser than isNetworkAvailable, because it is also true while a connection is still being
     * set up. It reads the active network twice, so the two reads can see different states.
     */
    public static boolean isNetworkConnectedOrConnecting(Context pContext)
    {
        ConnectivityManager cm=(ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The stored LOGIN_USER preference is removed before MainActivity is started, so the removal
     * is done by the time that screen opens.
     */
    public static void logoutUser(Context context){
        PrefUtils.removeSingle(context,"LOGIN_USER");
        Intent intent = new Intent(context, MainActivity.class);
        // clear the activities above the main screen
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void applyFilter(TextView btn, float[] direction,float ambient, float specular, float blurRadius)
    {
        // Mask filters are not applied by hardware-accelerated drawing on many API levels, so the
        // view is forced onto a software layer. setLayerType exists only from Honeycomb onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            btn.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // direction is the light-source vector as x, y, z. ambient and specular set the lighting,
        // and blurRadius sets the blur before lighting. The filter goes on the view's own Paint,
        // so it changes how the text is drawn.
        EmbossMaskFilter filter = new EmbossMaskFilter(direction, ambient, specular, blurRadius);
        btn.getPaint().setMaskFilter(filter);
    }
}
