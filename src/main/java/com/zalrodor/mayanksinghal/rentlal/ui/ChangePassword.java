/*
 * Lets a logged-in user set a new password. setPassword, bound to a view click, checks
 * connectivity, loads the stored registration from preferences, validates both fields and then
 * calls setNewPassword. That method posts the password and registration id to the server while a
 * progress dialog shows. A success code writes the returned password back into the stored
 * registration and closes the screen; any other outcome shows a snackbar. The registration field
 * is shared state filled by setPassword and read by the request and its callback.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends     BaseActivity {

    private EditText newPassword,confirmPassword;
    /**
     * Set only in setPassword; setNewPassword dereferences it, so calling that method first
     * throws.
     */
    Registration registration;
    /**
     * A ScrollView despite its name; it anchors every snackbar.
     */
    private ScrollView coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_user_change_password);
        // Get toolbar from layout and set action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // container for snackbar messages
        coordinatorLayout = (ScrollView) findViewById(R.id.scroll_list);

        // set password components
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
    }
    /**
     * The View parameter fits the signature a layout onClick attribute requires.
     */
    public void setPassword(View view){
        if (!GlobalConstants.isNetworkAvailable(this)) {
            openSnackbar(getString(R.string.net_connection_mobile_data), getString(R.string.snackbar_message_ok));
        } else {
            // get user registration object
            String user_obj = PrefUtils.getString(getBaseContext(), "LOGIN_USER", null);
            // With no stored user, nothing happens and no message appears.
            if (user_obj!=null){
                Gson gson = new Gson();
                registration = gson.fromJson(user_obj, Registration.class);
                Log.d("user", "user loaded");
                if(returnValidation()){
                    // Compares untrimmed text, so "abc " and "abc" do not match even though both
                    // pass validation.
                    if(newPassword.getText().toString().equals(confirmPassword.getText().toString())){
                        Log.d("new password","new password here");
                        // upload new password
                        setNewPassword(newPassword.getText().toString());
                    }
                    else{
                        confirmPassword.setError("password do not match.");
                        openSnackbar(getString(R.string.confirm_password_do_not_match), getString(R.string.snackbar_message_ok));
                    }
                }
            }
        }
    }

    public void setNewPassword(String new_password){
        showProgressDialog(GlobalConstants.PROGRESS_CHANGING_PASSWORD);
        Log.d("otp","new password verified");
        AsyncHttpClient client = new AsyncHttpClient();
        // 50*100*60 is 300000 ms, a five-minute connect timeout.
        client.setConnectTimeout(50*100*60);
        // request params
        RequestParams params = new RequestParams();
        params.put("new_password",new_password);
        params.put("reg_id",registration.getId());
        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_CHANGE_PASSWORD;
        // submit
        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decodes the body as UTF-8; a failure here skips parsing but still reaches
                    // hideProgressDialog.
                    String responseString = new String(responseBody, "UTF-8");
                    Log.d("get ", "get image path status_code " + statusCode);
                    // recieve data and update data
                    Log.d("get ", "get all post data send-otp verification " + statusCode);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Object.equals compares the parsed value with the constant, so their
                        // types must match as well as their values; a missing "code" key throws
                        // JSONException.
                        if (jsonObject.get("code").equals(GlobalConstants.CHANGE_PASSWORD_SUCCESS)) {
                            // store new password in shared preferences
                            String new_password_get = jsonObject.getString("newPassword");
                            registration.setPassword(new_password_get);
                            // update user registeration object for new password
                            Gson gson = new Gson();
                            String registration_object = gson.toJson(registration);
                            // Overwrites the same key setPassword reads, so later changes use the
                            // updated object.
                            PrefUtils.putString(getBaseContext(), "LOGIN_USER", registration_object);
                            // refresh fields
                            newPassword.setText("");
                            confirmPassword.setText("");
                            // Closes the screen only on success; the other branches leave the
                            // fields filled for a retry.
                            ChangePassword.this.finish();
                        } else if (jsonObject.get("code").equals(GlobalConstants.CHANGE_PASSWORD_FAILURE)) {
                            openSnackbar(getString(R.string.net_connection), getString(R.string.snackbar_message_ok));
                        } else {
                            openSnackbar(getString(R.string.net_connection), getString(R.string.snackbar_message_ok));
                        }
                    }

                    catch (JSONException j){
                        Log.d("json exception","json exception message verification" + j.getMessage());
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.d("unsupported","unsupported exception verification " + e.getMessage());
                }
                // Runs after either inner catch, so the dialog closes on every onSuccess path.
                hideProgressDialog();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("get ", "get image path status_code register verification " + statusCode + "   " + error.getMessage());
                // Network errors and non-2xx responses both end here with the generic connection
                // message.
                openSnackbar(getString(R.string.net_connection), getString(R.string.snackbar_message_ok));
                hideProgressDialog();
            }
            // it progress update may be used to show image upload progress
            @Override
            public void onProgress(long pos, long len) {
                // Only logs upload progress; the dialog shows no percentage.
                super.onProgress(pos, len);
                Log.d("get ", "get image path status_code register pos: " + pos + " len: " +len);
            }
        });
    }

    // check all field if all fields are valid and required fields are not empty
    private Boolean returnValidation() {
        // Every field is checked without returning early, so both fields get error marks at once.
        Boolean validate = true;

        // Trimming makes whitespace-only input count as empty.
        if (newPassword.getText().toString().trim().equals("")) {
            validate = false;
            newPassword.setError("Required.");
        }

        if (confirmPassword.getText().toString().trim().equals("")) {
            validate = false;
            confirmPassword.setError("Required.");
        }
        return validate;
    }

    private void openSnackbar(String message, String ok_msg){
        // setDuration(800000) replaces LENGTH_LONG with 800000 ms; the empty action listener still
        // dismisses the bar when tapped, as Snackbar does after any action click.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction(ok_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                })
                .setDuration(800000);
        snackbar.setActionTextColor(Color.RED);
        View snackBar = snackbar.getView();
        // snackbar_text is the message view inside the support library's snackbar layout,
        // recoloured here.
        TextView textView = (TextView) snackBar.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
