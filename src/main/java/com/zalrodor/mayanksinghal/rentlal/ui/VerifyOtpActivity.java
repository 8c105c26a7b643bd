/*
 * Verifies a phone number by a four-digit one-time code and then logs the user in. The code comes
 * in one of two ways: typed into four single-digit fields, whose shared focus and text listeners
 * move the cursor and assemble the code, or as SMS text from a receiver registered in onCreate and
 * unregistered in onDestroy. Both paths end in checkOtp, which compares the code with the one
 * carried by the Registration extra and, on a match, posts the registration as JSON to the server.
 * A success reply stores the returned password, and loginUser then writes login flags to
 * preferences and opens UserAdContainer. onResume reads one of those flags so that this screen
 * closes itself once login has happened.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.MarshMallowPermission;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.otpVerification.SmsListener;
import com.zalrodor.mayanksinghal.rentlal.otpVerification.SmsReceiver;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below; registration must be set in onCreate before any other
 * method here runs, since all of them read it.
 */
public class VerifyOtpActivity extends BaseActivity{

    /** the otp layouts */
    private EditText mOtpOneField;
    private EditText mOtpTwoField;
    private EditText mOtpThreeField;
    private EditText mOtpFourField;
    private EditText mOtpFiveField;
    private EditText mOtpSixField;
    /** field to hold currently focused edittext */
    private EditText mCurrentlyFocusedEditText;

    private CoordinatorLayout coordinatorLayout;
    /** error message containner*/
    private RelativeLayout errorCont;
    /** error message texts */
    private TextView errorText;

    /** the phone number text */
    private TextView phoneText;
    /**
     * Shown instead of autoVerifiy when SMS read permission is missing; after onCreate exactly one
     * of the two is visible.
     */
    private RelativeLayout permissionOtp;
    private RelativeLayout autoVerifiy;

    /**
     * A single instance is kept so that the object passed to unregisterReceiver in onDestroy is
     * the same one registered in onCreate.
     */
    SmsReceiver smsReceiverBroadcast = new SmsReceiver();

    /** the registration object stored here*/
    private Registration registration;

    /** the otp string used for verification */
    private String otpString;

    private static String TAG = "verifyOtpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout);
        errorCont = (RelativeLayout)findViewById(R.id.error_cont);
        errorText = (TextView) findViewById(R.id.verify_error_msg_text);


        // Get Id of EditText form layout
        mOtpOneField = (EditText) findViewById(R.id.otp_one_edit_text);
        mOtpTwoField = (EditText) findViewById(R.id.otp_two_edit_text);
        mOtpThreeField = (EditText) findViewById(R.id.otp_three_edit_text);
        mOtpFourField = (EditText) findViewById(R.id.otp_four_edit_text);
        // The listeners are attached only after all four fields are found. The focus listener
        // matters because the text watcher reads mCurrentlyFocusedEditText rather than the field
        // that raised the event.
        setFocusListener();
        setOnTextChangeListener();
        // Use the phone keypad for each digit field
        mOtpOneField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mOtpTwoField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mOtpThreeField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mOtpFourField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        
        //code for autoVerification
        phoneText = (TextView) findViewById(R.id.phone_text);
        permissionOtp = (RelativeLayout) findViewById(R.id.permission);
        autoVerifiy = (RelativeLayout) findViewById(R.id.auto_verify);

        // The starting intent must carry a Registration under the key of its class's simple name.
        // It supplies the phone number shown here, the expected code and the SMS sender id.
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        registration = (Registration)bundle.getSerializable(Registration.class.getSimpleName());
        phoneText.setText(registration.getPhoneNo());

        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(this);

        // Only the visible hint changes with the permission; the SMS receiver below is registered
        // either way.
        if(!marshMallowPermission.checkPermissionForSmsRead()){
              autoVerifiy.setVisibility(View.GONE);
              permissionOtp.setVisibility(View.VISIBLE);
        }else{
            Log.d("permission access","permission access read sms");
            autoVerifiy.setVisibility(View.VISIBLE);
            permissionOtp.setVisibility(View.GONE);
        }

        // The receiver is registered after registration is read, because registerSmsReceiver takes
        // the sender id from it.
        registerSmsReceiver();
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.d("Text","received message with ooo");
                // The delivered text is passed to checkOtp unchanged, so it matches only if it
                // equals the stored code exactly.
                checkOtp(messageText);
                Toast.makeText(VerifyOtpActivity.this,"Message: "+messageText,Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        //if login is successfull then finish this activity so that user cant come back to it
        int otp_activity = PrefUtils.getInt(getBaseContext(),"OTP_ACTIVITY", -1);//preference
        Log.d(TAG,"get on resume value verify activity : " + otp_activity);
        if (otp_activity == GlobalConstants.OTP_ACTIVITY_VAL){
            finish();
        }

    }

    /**
     * Records whichever field last reported a focus change, on gain or loss alike. It moves the
     * cursor to the end so that a backspace removes that field's digit.
     */
    private void setFocusListener() {

        View.OnFocusChangeListener focusChange = new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mCurrentlyFocusedEditText = (EditText) v;
                mCurrentlyFocusedEditText.setSelection(mCurrentlyFocusedEditText.getText().length());
            }
        };
        mOtpOneField.setOnFocusChangeListener(focusChange);
        mOtpTwoField.setOnFocusChangeListener(focusChange);
        mOtpThreeField.setOnFocusChangeListener(focusChange);
        mOtpFourField.setOnFocusChangeListener(focusChange);
    }

    /**
     * One watcher serves all four fields and always acts on the focused field, not on the Editable
     * it is given.
     */
    private void setOnTextChangeListener() {
        TextWatcher onTextChange = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("on", "on text changed before ");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("on", "on text changed on");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("after", "After text changed ");

                // Moves forward once the focused field holds a digit, except in the last field.
                // For example, typing 7 in field one sends focus to field two.
                if (mCurrentlyFocusedEditText.getText().length() >= 1 && mCurrentlyFocusedEditText != mOtpFourField) {
                    mCurrentlyFocusedEditText.focusSearch(View.FOCUS_RIGHT).requestFocus();
                } else {

                    String text = mCurrentlyFocusedEditText.getText().toString();
                    // Moves back when the focused field is empty and the cursor is at its start.
                    // For example, deleting the digit in field three returns focus to field two.
                    if (text.length() <= 0 && mCurrentlyFocusedEditText.getSelectionStart() <= 0){
                        mCurrentlyFocusedEditText.focusSearch(View.FOCUS_LEFT).requestFocus();
                    }

                }

                // Runs whenever all four fields are non-empty, so each later edit while they stay
                // full checks the code again. Fields holding 1, 2, 3 and 4 give "1234", which is
                // saved in otpString for verifyOtpAgain and then checked, and the soft keyboard is
                // hidden.
                if(mOtpOneField.getText().length()>0 && mOtpTwoField.getText().length()>0 && mOtpThreeField.getText().length()>0 && mOtpFourField.getText().length()>0 ){

                    String otp = mOtpOneField.getText().toString()+mOtpTwoField.getText().toString()+mOtpThreeField.getText().toString()+mOtpFourField.getText().toString();
                    otpString = otp;
                    checkOtp(otp);

                    View view = VerifyOtpActivity.this.getCurrentFocus();
                    if(view != null) {
                        InputMethodManager imm = (InputMethodManager)VerifyOtpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

            }
        };
        mOtpOneField.addTextChangedListener(onTextChange);
        mOtpTwoField.addTextChangedListener(onTextChange);
        mOtpThreeField.addTextChangedListener(onTextChange);
        mOtpFourField.addTextChangedListener(onTextChange);
    }

    

    /** called when verify otp button is clicked */
    public void verifyOtpAgain(View view) {

        // Retries with the last code typed into the fields. It does nothing if none has been
        // completed yet, since the SMS path does not set otpString.
        if(otpString != null){
            checkOtp(otpString);
        }


    }

    /** generic otp verification method */
    public void checkOtp(String otpString){

        // With no network, only the error text is shown and no comparison or request takes place.
        if(!GlobalConstants.isNetworkAvailable(getBaseContext())){
            setErrorMessageText(getString(R.string.verify_otp_internet_error));
        }else {
            Log.d("otp","Otp verified on way");
            // The candidate is compared with the code held in registration before any request is
            // made. A mismatch shows the server error text without contacting the server.
            if(registration.getOtp().equals(otpString)){

                errorCont.setVisibility(View.GONE);
                showProgressDialog(GlobalConstants.PROGRESS_VERIFYING);
                Log.d("otp","Otp verified "+registration.getId()+ "  phone "+registration.getPhoneNo());

                Gson gson = new Gson();
                // The whole registration, including its code, is sent as JSON in the single form
                // field receive_data.
                String receive_object = gson.toJson(registration);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setConnectTimeout(300000);
                RequestParams params = new RequestParams();
                params.put("receive_data",receive_object);
                String server_path = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_COMPLETE_VERIFICATION;

                client.post(server_path,params,new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseData = new String(responseBody,"UTF-8");
                            Log.d("get ", "get image path status_code " + statusCode);

                            Log.d("get ", "get all post data send-otp verification " + statusCode);
                            try{
                                JSONObject jsonObject = new JSONObject(responseData);

                                // Any code other than the two constants only hides the progress
                                // dialog and shows no message.
                                if(jsonObject.get("code").equals(GlobalConstants.VERIFICATION_SUCCESS)){

                                    // The password from the reply is set on registration before
                                    // loginUser serializes it into preferences.
                                    String pass = jsonObject.getString("encryptPass");
                                    registration.setPassword(pass);
                                    loginUser(registration);
                                }else if(jsonObject.get("code").equals(GlobalConstants.VERIFICATION_FAILED)){
                                    setErrorMessageText(getString(R.string.verify_otp_server_error));
                                }

                            }catch (JSONException Je){
                                setErrorMessageText(getString(R.string.verify_otp_server_error));
                                Log.d("json exception","json exception message verification" + Je.getMessage());
                            }

                        } catch (UnsupportedEncodingException e) {
                            setErrorMessageText(getString(R.string.verify_otp_server_error));
                            Log.d("unsupported","unsupported exception verification " + e.getMessage());
                        }
                        // Reached after every branch of the success path, including both caught
                        // exceptions, so the dialog shown by checkOtp is always dismissed.
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // HTTP failures and timeouts show the same server error text as a rejected
                        // code.
                        setErrorMessageText(getString(R.string.verify_otp_server_error));
                        Log.d("get ", "get image path status_code register verification "+statusCode+ "   "+error.getMessage());
                        hideProgressDialog();
                    }

                    @Override
                    public void onProgress(long pos, long len) {
                        super.onProgress(pos, len);
                        Log.d("get ", "get image path status_code register pos: "+pos+ " len: "+len);

                    }
                });


            }else{
                setErrorMessageText(getString(R.string.verify_otp_server_error));
            }
        }


    }

    /** used to set the message text*/
    private void setErrorMessageText(String text){
        // The container stays visible until a later matching code hides it in checkOtp.
        errorCont.setVisibility(View.VISIBLE);
        errorText.setText(text);
    }

    /**
     * Writes three step flags. OTP_ACTIVITY is the one onResume checks to close this screen. It
     * also stores the registration JSON, with the password now set, under LOGIN_USER, then opens
     * UserAdContainer with FLAG_ACTIVITY_CLEAR_TOP. This screen is not finished here; it closes
     * when it is resumed again.
     */
    public void loginUser(Registration registration){

        //make it so that user knows that it is logged in
        PrefUtils.putInt(getBaseContext(), "ENTER_PHONE_ACTIVITY", GlobalConstants.ENTER_PHONE_ACTIVITY_VAL);
        PrefUtils.putInt(getBaseContext(), "OTP_ACTIVITY", GlobalConstants.OTP_ACTIVITY_VAL);
        PrefUtils.putInt(getBaseContext(),"LOGIN_ACTIVITY",GlobalConstants.LOGIN_ACTIVITY_VAL);
        Gson gson = new Gson();
        String registration_object = gson.toJson(registration);
        PrefUtils.putString(getBaseContext(), "LOGIN_USER",registration_object);
        Intent i=new Intent(getBaseContext(), UserAdContainer.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Pairs with the registration made in onCreate, so the receiver stops delivering once the
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
    }

    private void registerSmsReceiver() {
        // The sender id must be set before registering, so that it is in place before the first
        // broadcast can arrive.
        smsReceiverBroadcast.setSenderId(registration.getSenderId());
        registerReceiver(smsReceiverBroadcast, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private void unregisterSmsReceiver() {
        unregisterReceiver(smsReceiverBroadcast);
    }
}
