/*
 * Pages through an ad's server images by name. Each page inflates a layout and loads the uploads
 * base URL plus the name with Picasso behind a progress bar. Once a page's image loads, a tap
 * opens the full-screen pager activity at that page with every image of the list. Pages are added
 * to and removed from the ViewPager container directly, and the inflated root view is itself the
 * page object.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.ImageViewPager;
import com.zalrodor.mayanksinghal.rentlal.model.ShowImageContainer;
import com.zalrodor.mayanksinghal.rentlal.ui.AdViewImagePagerActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ViewPagerFinalAdAdapter extends PagerAdapter {
    /**
     * Image names, not full URLs; every use adds the uploads base path.
     */
    List<String> imageList;
    Context context;
    LayoutInflater inflater;


    public ViewPagerFinalAdAdapter(Context context, List<String> imageList){
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the root view itself, which must be a RelativeLayout for this cast
        // and the one in destroyItem.
        return view == ((RelativeLayout)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.d("view", "view pager int position " + position);

        // Example: name "a.jpg" becomes the uploads base followed by "a.jpg".
        String imagePath = GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imageList.get(position);

        Log.d("image path", "image server path " + imagePath);

        View viewLayout =returnImageView(container, imagePath, position);

        ( (ViewPager)container).addView(viewLayout);
        return viewLayout;
    }

    public View returnImageView(ViewGroup container, String localPath, final int position) {


        // The inflater is fetched again on every call and kept in the field.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.new_view_pager_item, container,false);

        final ImageView task_img_view = (ImageView) itemView.findViewById(R.id.task_image_view);
        GifImageView gifImageView = (GifImageView) itemView.findViewById(R.id.gif_image);
        final ProgressBar imageUploadBar = (ProgressBar)itemView.findViewById(R.id.imageUploadBarViewPager);

        // From instantiateItem the path is built by concatenation, so it is never null there.
        if(localPath != null) {
            Picasso.with(context).load(localPath).into(task_img_view, new Callback() {

                @Override
                public void onSuccess()
                {
                    // The bar hides only on success; on error it keeps showing and the image gets
                    // no click listener.
                    imageUploadBar.setVisibility(View.GONE);
                    // Tapping works only after the image has loaded.
                    task_img_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("on click", "on carousel click");

                            List<ShowImageContainer> showImageContainerList = new ArrayList<ShowImageContainer>();
                            for(String imagePath : imageList) {
                                Log.d("on click", "on carousel click new " + imagePath);
                                ShowImageContainer showImageContainer = new ShowImageContainer();
                                showImageContainer.setFromServer(true);
                                // Each name is prefixed with the base path so the pager activity
                                // gets full server URLs.
                                imagePath = GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imagePath;
                                showImageContainer.setImagePath(imagePath);
                                showImageContainerList.add(showImageContainer);
                            }

                            ImageViewPager imageViewPager = new ImageViewPager();
                            imageViewPager.setShowImageContainerList(showImageContainerList);

                            Intent intent = new Intent(context, AdViewImagePagerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            // Position is this page's index in imageList, the same order the
                            // container list is built in.
                            imageViewPager.setCurrentPosition(position);
                            bundle.putSerializable(ImageViewPager.class.getSimpleName(), imageViewPager);
                            intent.putExtras(bundle);

                            context.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError()
                {

                }
            });
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ( (ViewPager)container).removeView((RelativeLayout) object);
    }
}
