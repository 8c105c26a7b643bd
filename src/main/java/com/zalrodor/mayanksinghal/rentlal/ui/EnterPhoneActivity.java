/*
 * Collects a phone number and asks the server to send a one-time password, either for a new
 * account or for password recovery, depending on the AccountDetail passed in the launching
 * intent's extras. onCreate reads that AccountDetail, sets the toolbar title from its new-account
 * flag, and requests the SMS-read permission if it is not held yet. sendOtp(View) validates the
 * field and hands a Registration to the private sendOtp, which posts it as JSON to the send-OTP
 * endpoint. On a success code, it builds a Registration from the reply payload and opens
 * VerifyOtpActivity with it. onResume closes this screen once a stored preference flag equals
 * GlobalConstants.ENTER_PHONE_ACTIVITY_VAL.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.MarshMallowPermission;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.AccountDetail;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPhoneActivity extends BaseActivity {

    private EditText phoneNo;
    private RelativeLayout errorCont;
    private TextView errorText;
    private static String TAG = "Enter phone activity";
    /**
     * Set once in onCreate from the launching intent and read again in sendOtp to choose the
     * is_forgettable_account value, so both the title and every request depend on it.
     */
    private AccountDetail accountDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        this.errorCont = (RelativeLayout) findViewById(R.id.error_cont);
        this.errorText = (TextView) findViewById(R.id.error_text);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The launching intent must carry extras holding an AccountDetail under the class's simple
        // name, the same key LoginActivity uses in forgotPassword and signUpUser.
        this.accountDetail = (AccountDetail) extras.getSerializable(AccountDetail.class.getSimpleName());


        // A new account shows the enter-phone title; a recovery request from forgotPassword shows
        // the retrieve-password title.
        if(this.accountDetail.getNewAccount()) {
            this.getSupportActionBar().setTitle(getString(R.string.title_enter_phone));
        }
        else {
            this.getSupportActionBar().setTitle(getString(R.string.title_retrieve_password));
        }
        this.phoneNo = (EditText) findViewById(R.id.phone);


        MarshMallowPermission marshMallowPermission = new MarshMallowPermission(EnterPhoneActivity.this);

        // Without the permission, a request is made here and the screen carries on; nothing below
        // waits for the user's answer.
        if(marshMallowPermission.checkPermissionForSmsRead()){

            Log.d("permission access","permission access read sms");
        }
        else{
            marshMallowPermission.requestPermissionForSmsRead();
            Log.d("permission access","permission access denied sms");
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The lookup returns -1 when nothing has been stored under this key.
        int enter_phone_activity_val = PrefUtils.getInt(getBaseContext(),"ENTER_PHONE_ACTIVITY",-1);

        Log.d(TAG,"get on resume value enter phone activity : "+enter_phone_activity_val);
        // Finishing here means returning to this screen after the flow has stored the matching
        // value removes it instead of showing the form again.
        if(enter_phone_activity_val==GlobalConstants.ENTER_PHONE_ACTIVITY_VAL) {
            finish();
        }

    }



    public void sendOtp(View view) {

        // validate sets an error on the field itself when it is empty, so nothing else needs to be
        // shown here.
        if(validate()) {
            Log.d("phone no","phone number is "+this.phoneNo.getText().toString());

            Registration registration = new Registration();
            // Only the phone number is set; the other Registration fields are left as constructed.
            registration.setPhoneNo(this.phoneNo.getText().toString());
            sendOtp(registration);
        }
    }

    private void sendOtp(Registration registration) {

        // The server flag is 1 for password recovery and 0 for a new account; for example,
        // forgotPassword passes newAccount false, so 1 is sent.
        int isForgettableAccount = 1;
        if(this.accountDetail.getNewAccount()) {
            isForgettableAccount = 0;
        }


        String serverPath ;
        // Any error from an earlier attempt is hidden before the new request starts.
        errorCont.setVisibility(View.GONE);

        // Every path through the callbacks below calls hideProgressDialog, so this dialog is
        // always dismissed when the request ends.
        showProgressDialog(GlobalConstants.PROGRESS_REGISTRING);

        Gson gson = new Gson();
        String receiveDataObject = gson.toJson(registration);

        AsyncHttpClient client = new AsyncHttpClient();
        // 300 * 1000 milliseconds gives a five-minute connection timeout.
        client.setConnectTimeout(300*1000);
        RequestParams params = new RequestParams();
        params.put("receive_data",receiveDataObject);
        params.put("is_forgettable_account",isForgettableAccount);

        serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_SEND_OTP;

        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                try {
                    String s = new String(bytes, "UTF-8");
                    Log.d("get ", "get image path status_code " + statusCode);

                    Log.d("get ", "get all post data send-otp" + statusCode);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Object.equals is used, so the JSON value must match the constant's type
                        // as well as its value. A code that matches neither constant shows no
                        // message, and the dialog is still hidden.
                        if (jsonObject.get("code").equals(GlobalConstants.OTP_SUCCESS_CODE)) {

                            JSONObject jsonObjectData = jsonObject.getJSONObject("payload");

                            Log.d(TAG, "onSuccess: get registration data "+jsonObjectData.optString("registrationId"));

                            Registration registrationNew = new Registration();

                            // getString and getLong throw JSONException when a key is missing,
                            // which lands in the catch below and shows the server-failure message.
                            registrationNew.setSenderId(jsonObjectData.getString("senderId"));
                            registrationNew.setPhoneNo(jsonObjectData.getString("phoneNo"));
                            registrationNew.setId(jsonObjectData.getLong("registrationId"));
                            registrationNew.setOtp(jsonObjectData.getString("otp"));

                            Intent i = new Intent(getBaseContext(), VerifyOtpActivity.class);
                            // CLEAR_TOP finishes any activities above an existing
                            // VerifyOtpActivity in the task instead of stacking a second one.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle extras = new Bundle();
                            extras.putSerializable(Registration.class.getSimpleName(), registrationNew);
                            i.putExtras(extras);
                            startActivity(i);

                            Log.d("reg","Registration success "+registrationNew.getId());

                        } else if (jsonObject.get("code").equals(GlobalConstants.OTP_FAILURE_CODE)) {
                            errorCont.setVisibility(View.VISIBLE);
                            errorText.setText(getString(R.string.otp_connection_invalid_no_or_server_error));
                        }

                    }
                    catch(JSONException e) {
                        // A reply that is not valid JSON, or that lacks code, payload or a payload
                        // field, is reported as a server failure.
                        errorCont.setVisibility(View.VISIBLE);
                        errorText.setText(getString(R.string.otp_connection_server_failure));
                        Log.d("json exception", "json exception message " + e.getMessage());
                    }
                }
                catch(UnsupportedEncodingException e) {
                    errorCont.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.otp_connection_server_failure));
                    Log.d("unsupported", "unsupported exception " + e.getMessage());
                }
                // The dialog is hidden after the success path and after both caught exceptions.
                hideProgressDialog();

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Transport errors and error HTTP statuses both arrive here and share the
                // server-failure message.
                errorCont.setVisibility(View.VISIBLE);
                errorText.setText(getString(R.string.otp_connection_server_failure));

                Log.d("get ", "get image path status_code register " + i+"   "+throwable.getMessage());
                hideProgressDialog();
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);

                Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
            }
        });



    }

    private Boolean validate () {

        Boolean validPhoneNo = false;

        // Only emptiness is checked, so any non-empty text, such as "abc", passes.
        if(this.phoneNo.getText().toString().length()==0 ) {
            this.phoneNo.setError("Please enter phone.");
        }
        else {
            validPhoneNo = true;
        }
        return validPhoneNo;
    }
}
