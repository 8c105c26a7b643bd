/*
 * Detail screen for one Ad received through intent extras. onCreate binds the views, reads the Ad
 * and an optional current LatLong, then fills the image pager and text fields. The image counter
 * shows "current/total" and is updated as pages change. showMap opens Google Maps directions to
 * the ad's coordinates. call dials the ad's phone number directly once CALL_PHONE is granted, and
 * asks for the permission otherwise. If the permission is denied and Android will not show a
 * rationale, a Snackbar offers a shortcut to this app's settings page.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrodor.mayanksinghal.rentlal.CustomLayouts.CustomLinearLayout;
import com.zalrodor.mayanksinghal.rentlal.MarshMallowPermission;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.AdContainerAdapter;
import com.zalrodor.mayanksinghal.rentlal.adapter.ViewPagerFinalAdAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.LatLong;

import java.util.ArrayList;
import java.util.List;

public class UserAd extends BaseActivity {

    private ViewPager viewPager;
    private TextView imageBreadCrumb;
    private TextView title;
    private TextView description;
    private TextView address;
    private TextView price;
    private TextView phone;
    private TextView adOwnerName;
    private Ad adModel;
    private AdContainerAdapter adContainerAdapter;
    private RecyclerView recyclerView;
    private List<Ad> adList = new ArrayList<Ad>();
    private CustomLinearLayout coordinatorLayout;
    private MarshMallowPermission marshMallowPermission;
    /**
     * May be null when the caller sends no LatLong extra; showMap then builds a URI without a
     * start point.
     */
    private LatLong currentLatLong;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_ad);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        imageBreadCrumb = (TextView) findViewById(R.id.image_bread_crumb);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        address = (TextView) findViewById(R.id.address);
        price = (TextView) findViewById(R.id.price);
        phone = (TextView) findViewById(R.id.phone);
        adOwnerName = (TextView) findViewById(R.id.ad_owner_name_text);
        coordinatorLayout = (CustomLinearLayout) findViewById(R.id.coordinatorLayout);

        marshMallowPermission = new MarshMallowPermission(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both extras are keyed by the simple class names "Ad" and "LatLong". The Ad is required,
        // because adModel is dereferenced straight after this and by every handler. The LatLong is
        // optional.
        adModel = (Ad) extras.getSerializable(Ad.class.getSimpleName());
        currentLatLong = (LatLong) extras.getSerializable(LatLong.class.getSimpleName());
        Log.d("adm","adm get data "+adModel.getLocation() );
        // The pager and counter are set up only when the image list is non-empty, so an ad without
        // images keeps the layout's default counter text. The list itself must not be null.
        if(adModel.getAdImageName().size() > 0) {
            setImages();
        }
        setData();

    }



    public void showMap(View view){

        LatLong setLocation = new LatLong();
        setLocation.setLatitude(adModel.getLat());
        setLocation.setLongitude(adModel.getLng());
        String uri = null;
        if(currentLatLong != null){
            uri = "http://maps.google.com/maps?daddr="+ setLocation.getLatitude() + "," + setLocation.getLongitude()
                    +"&saddr="+currentLatLong.getLatitude()+","+currentLatLong.getLongitude();
        }
        else{
            uri =  "http://maps.google.com/maps?daddr="+ setLocation.getLatitude() + "," + setLocation.getLongitude();
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the intent to the Google Maps app rather than any app that handles the
        // URL.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }


    public void call(View view) {

        // ACTION_CALL places the call without a dialer confirmation, which is why CALL_PHONE is
        // needed. A later grant in onRequestPermissionsResult only logs, so the user has to tap
        // again to place the call.
        if (marshMallowPermission.checkPermissionForCall()) {
            Log.d("permission access","permission for call access");
            Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + adModel.getPhoneNo()));
            try{
                startActivity(in);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(getBaseContext(),"Could not find an activity to place the call.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("permission access","permission for call denied");
            marshMallowPermission.requestPermissionForCall();
        }
    }


    /**
     * Each field is written only when its value is non-null, so missing data leaves the layout's
     * default text. The ad title is written to adOwnerName, and the price object is shown through
     * its toString.
     */
    private void setData() {

        if(adModel.getTitle() != null) {
            adOwnerName.setText(adModel.getTitle());
        }
        if(adModel.getDescription() != null){
            description.setText(adModel.getDescription());
        }
        if (adModel.getLocation() != null) {
            address.setText(adModel.getLocation());
        }
        if(adModel.getPrice() != null){
            price.setText(adModel.getPrice().toString());
        }
        if(adModel.getPhoneNo() != null){
            phone.setText(adModel.getPhoneNo());
        }

    }


    /**
     * The counter starts at "1/total" because the pager opens on item 0. The listener turns the
     * zero-based page into a one-based count: selecting position 2 of 5 images shows "3/5".
     */
    public void setImages(){

        String image_bread_crumb = returnImageBreadCrumb(adModel.getAdImageName().size(),1);
        imageBreadCrumb.setText(image_bread_crumb);
        viewPager.setAdapter(new ViewPagerFinalAdAdapter(getBaseContext(), adModel.getAdImageName()));

        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("position ","page position "+position);
                String image_bread_crumb = returnImageBreadCrumb(adModel.getAdImageName().size(),position+1);
                imageBreadCrumb.setText(image_bread_crumb);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.d("request pemission","request permission "+requestCode);
        switch (requestCode) {
            case MarshMallowPermission.CALL_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Req", "request permission granted");
                } else {
                    // Don't show rationale & never show request dialog
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                        Log.d("Req", "kl found granted");
                        openSnackbar(getString(R.string.snackbar_app_setting_message));

                    } else {
                        Log.d("Req", "kl granted");
                    }
                }
                break;
        }
    }


    /**
     * Arguments come total first but print current first: (5, 2) returns "2/5".
     */
    private String returnImageBreadCrumb(int totalImages, int currentPosition){
        return currentPosition +"/"+totalImages;
    }

    private void openSnackbar(String message){

        // The action opens this app's details page in system settings, found through a "package:"
        // URI built from getPackageName().
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG) .setAction(getString(R.string.snackbar_app_setting), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 7);
            }
        }).setDuration(3000);
        snackbar.setActionTextColor(Color.RED);
        View snackView = snackbar.getView();
        // R.id.snackbar_text is the design library's id for the message TextView, so the yellow
        // text depends on that library's layout.
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();


    }
}
