/*
 * Signs a user in with phone number and password, and offers routes to sign-up and password
 * recovery. onCreate binds the fields and calls checkSession, which skips the form entirely when a
 * serialized Registration is already stored under LOGIN_USER. loginUser validates the fields,
 * checks connectivity and calls httpLoginUser, which posts the Registration as JSON. On
 * LOGIN_SUCCESS it rebuilds a Registration from the payload with returnRegistrationData, stores it
 * as JSON under LOGIN_USER and opens UserAdContainer. The two failure codes show specific
 * messages. signUpUser and forgotPassword both open EnterPhoneActivity and differ only in the
 * new-account flag they pass.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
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

public class LoginActivity extends BaseActivity {

    private EditText phoneNo;
    private EditText password;
    private Button createdAd;

    /**
     * A single text view shared by the connectivity check and every server outcome, so each new
     * attempt overwrites the previous message.
     */
    private TextView loginError;

    private View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private static String TAG = "Login activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call


        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);

        this.phoneNo = (EditText) findViewById(R.id.phone);
        this.password = (EditText) findViewById(R.id.password);
        this.loginError = (TextView) findViewById(R.id.login_error_field);
        // Runs after the views are bound; with a stored session it finishes this activity and
        // opens the ad screen straight away.
        checkSession();
    }

    @Override
    public void onResume() {

        super.onResume();
        // The lookup returns -1 when the key was never stored; a match with LOGIN_ACTIVITY_VAL
        // closes this screen when it returns to the foreground.
        int login_activity_val = PrefUtils.getInt(getBaseContext(), "LOGIN_ACTIVITY",-1);

        Log.d(TAG,"get on resume value enter phone activity : "+login_activity_val);
        if(login_activity_val==GlobalConstants.LOGIN_ACTIVITY_VAL) {
            finish();
        }

    }

    public void forgotPassword(View view) {

        AccountDetail accountDetail = new AccountDetail();
        // newAccount false makes EnterPhoneActivity show the retrieve-password title and send
        // is_forgettable_account as 1.
        accountDetail.setNewAccount(false);
        Intent i = new Intent(this,EnterPhoneActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putSerializable(AccountDetail.class.getSimpleName(), accountDetail);
        i.putExtras(extras);
        startActivity(i);

    }

    public  void  checkSession(){

        // A null default means no session is stored, so the form stays visible.
        String user_obj =  PrefUtils.getString(getBaseContext(),"LOGIN_USER",null);

        if(user_obj!= null) {

            Gson gson = new Gson();

            // The restored object is only logged. Any stored value leads to sendIntent, and no
            // check with the server happens here.
            Registration logged_in_user = gson.fromJson(user_obj,Registration.class);

            Log.d("user data","user data session"+logged_in_user.getPhoneNo()+"  "+logged_in_user.getId());

            sendIntent();


        }
    }
    public  void  loginUser(View view){

        if(validate()){
            Registration registration = new Registration();
            registration.setPhoneNo(this.phoneNo.getText().toString());
            registration.setPassword(this.password.getText().toString());

            Log.d("login data","Login data "+registration.getPhoneNo());


            // When offline, no request is made and no progress dialog is shown; only the message
            // appears.
            if(!GlobalConstants.isNetworkAvailable(getBaseContext())){

                this.loginError.setVisibility(View.VISIBLE);
                this.loginError.setText(getString(R.string.otp_connection_internet_failure));

            }
            else {


                // The earlier message is hidden before the request so that a stale error is not
                // shown next to the new result.
                loginError.setVisibility(View.GONE);
                httpLoginUser(registration);
            }
        }
    }



    public void httpLoginUser(Registration registration){

        // Both callbacks call hideProgressDialog, so the dialog ends with the request.
        showProgressDialog(GlobalConstants.PROGRESS_LOGGING);

        Gson gson = new Gson();
        // The JSON holds the phone number and password that loginUser set.
        String receiveDataObject = gson.toJson(registration);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(300*1000);
        RequestParams params = new RequestParams();
        params.put("receive_data",receiveDataObject);

        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_LOGIN_USER;
        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    String s = new String(bytes, "UTF-8");
                    Log.d("get ", "get image path status_code " + i);

                    Log.d("get ", "get all post data login verification " + i);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Object.equals needs the JSON code to match the constant's type as well
                        // as its value. A code matching none of the three constants shows nothing,
                        // and the dialog is still hidden.
                        if (jsonObject.get("code").equals(GlobalConstants.LOGIN_SUCCESS)) {

                            JSONObject jsonObjectPayload = jsonObject.getJSONObject("payload");

                            Registration registrationFetch = returnRegistrationData(jsonObjectPayload);

                            if(registrationFetch!=null) {


                                Log.d("reistration data","Registration data "+registrationFetch.getPhoneNo());
                                Gson gson = new Gson();
                                String registration_object = gson.toJson(registrationFetch);
                                // This stored JSON is what checkSession finds on the next launch
                                // to skip the form.
                                PrefUtils.putString(getBaseContext(), "LOGIN_USER", registration_object);

                                sendIntent();

                            }

                        } else if (jsonObject.get("code").equals(GlobalConstants.LOGIN_FAIL_NUMBER)) {
                            loginError.setVisibility(View.VISIBLE);
                            loginError.setText(getString(R.string.login_connection_invalid_no));

                        } else if(jsonObject.get("code").equals(GlobalConstants.LOGIN_FAIL_PASSWORD)){
                            loginError.setVisibility(View.VISIBLE);
                            loginError.setText(getString(R.string.login_connection_invalid_password));

                        }

                    }
                    catch(JSONException e) {
                        // Malformed JSON or a missing payload is shown as a server failure.
                        loginError.setVisibility(View.VISIBLE);
                        loginError.setText(getString(R.string.otp_connection_server_failure));
                        Log.d("json exception", "json exception message verification" + e.getMessage());
                    }
                }
                catch(UnsupportedEncodingException e) {
                    loginError.setVisibility(View.VISIBLE);
                    loginError.setText(getString(R.string.otp_connection_server_failure));
                    Log.d("unsupported", "unsupported exception verification " + e.getMessage());
                }
                hideProgressDialog();

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Transport errors and error HTTP statuses both show the generic server-failure
                // text.
                loginError.setVisibility(View.VISIBLE);
                loginError.setText(getString(R.string.otp_connection_server_failure));
                Log.d("get ", "get image path status_code register verification " + i+"   "+throwable.getMessage());
                hideProgressDialog();
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);

                Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
            }
        });

    }


    private void sendIntent() {


        Intent i = new Intent(getBaseContext(),UserAdContainer.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishing before starting the ad screen keeps the login form off the back stack.
        finish();
        startActivity(i);

    }


    /**
     * Copies each payload field unless its value prints as "null", which covers JSON null and also
     * the literal string "null". get throws on a missing key, and the catch then returns the
     * object filled only with the fields read before that key. For example, a payload without
     * "otp" yields a Registration with only id, password and phone set.
     */
    private Registration returnRegistrationData(JSONObject jsonObjectPayload) {

        Registration registration = new Registration();


        try {

            if(!jsonObjectPayload.get("id").toString().equals("null")){
                registration.setId(jsonObjectPayload.getLong("id"));
            }

            if(!jsonObjectPayload.get("password").toString().equals("null")){
                registration.setPassword(jsonObjectPayload.getString("password"));
            }

            if(!jsonObjectPayload.get("phone").toString().equals("null")){
                registration.setPhoneNo(jsonObjectPayload.getString("phone"));
            }

            if(!jsonObjectPayload.get("otp").toString().equals("null")){
                registration.setOtp(jsonObjectPayload.getString("otp"));
            }


            if(!jsonObjectPayload.get("verified").toString().equals("null")){
                registration.setVerified(jsonObjectPayload.getString("verified"));
            }

            if(!jsonObjectPayload.get("created_at").toString().equals("null")){
                registration.setCreatedAt(jsonObjectPayload.getString("created_at"));
            }

            if(!jsonObjectPayload.get("updated_at").toString().equals("null")){
                registration.setUpdatedAt(jsonObjectPayload.getString("updated_at"));
            }





        } catch(JSONException e) {

            Log.d("json exception", "json exception message verification" + e.getMessage());
        }

        return registration;

    }




    private Boolean validate() {
        Boolean isValid = false;

        // The phone is checked first, so when both fields are empty only the phone field gets an
        // error.
        if(this.phoneNo.getText().toString().length()==0) {
            this.phoneNo.setError("Please enter phone.");
        }
        else if(this.password.getText().toString().length() ==0) {
            this.password.setError("Please enter password.");
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    public void signUpUser(View view) {
        AccountDetail accountDetail = new AccountDetail();
        // newAccount true makes EnterPhoneActivity show the enter-phone title and send
        // is_forgettable_account as 0.
        accountDetail.setNewAccount(true);

        Intent i = new Intent(this,EnterPhoneActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putSerializable(AccountDetail.class.getSimpleName(), accountDetail);
        i.putExtras(extras);
        startActivity(i);
    }
}
