/*
 * Full-screen pager over an ad's images. It reads an ImageViewPager serialized into the intent
 * extras under its class simple name and feeds its image list to AdUserViewPagerAdapter. The pager
 * opens at the stored position, and a breadcrumb label shows the one-based page out of the total,
 * kept in step while the user swipes.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.AdUserViewPagerAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdViewImagePagerActivity extends BaseActivity{


    TextView imageBreadCrumb;

    // to hold image path to be displayed in image view pager
    private ImageViewPager imageViewPager;
    private List<String> imagePathList = new ArrayList<>();
    Integer currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_view_image_pager);

        // Get toolbar from layout and set action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // image bread crumbs
        imageBreadCrumb = (TextView) findViewById(R.id.image_bread_crumb);

        // get intent for getting position and image path array
        Intent intent = getIntent();
        // Get the bundle
        Bundle bundle = intent.getExtras();
        // get object from bundle
        imageViewPager = (ImageViewPager) bundle.getSerializable(ImageViewPager.class.getSimpleName());


        // If the extra is absent, imageViewPager is null and this line throws.
        Log.d("image list","image list " +imageViewPager.getShowImageContainerList().size() + "   position " +imageViewPager.getCurrentPosition());

        // image bread crumb
        String image_bread_crumb = returnImageBreadCrumb(imageViewPager.getShowImageContainerList().size(),  imageViewPager.getCurrentPosition()+1);
        imageBreadCrumb.setText(image_bread_crumb);

        // initialize view pager
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        AdUserViewPagerAdapter adViewPagerAdapter = new AdUserViewPagerAdapter(this, imageViewPager.getShowImageContainerList());
        viewPager.setAdapter(adViewPagerAdapter);
        // Called before the change listener is attached, so onPageSelected does not fire for it;
        // the label set above covers the opening page.
        viewPager.setCurrentItem(imageViewPager.getCurrentPosition());
        // triggering listener when page changes here
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("position ",  "page position " + position);
                // image bread crumb
                String image_bread_crumb = returnImageBreadCrumb(imageViewPager.getShowImageContainerList().size(),  position+1);
                imageBreadCrumb.setText(image_bread_crumb);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    /**
     * Takes the total first and the one-based position second, but the text puts the position
     * first.
     */
    private String returnImageBreadCrumb(int totalImages, int currentPosition){
        return currentPosition + "/" + totalImages;
    }
}
