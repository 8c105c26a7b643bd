/*
 * Shows one ViewPager page per image name and loads each image from the server upload path with
 * Picasso. instantiateItem builds the URL and gets an inflated page from returnImageView, then
 * adds that page to the pager. Once the image has loaded, the page can be zoomed, and a tap opens
 * AdViewImagePagerActivity with the whole list and the tapped index. The same imageList reference
 * backs both getCount and the tap payload.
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
import com.zalrodor.mayanksinghal.rentlal.ui.AdViewImagePagerActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerOwnerAdapter extends PagerAdapter {

    /**
     * Used to get the inflater, to run Picasso and to start the viewer activity; it need not be an
     * Activity, because the launch adds FLAG_ACTIVITY_NEW_TASK.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * Holds image names, not full URLs. The list is stored by reference, so getCount sees later
     * changes the caller makes, and PagerAdapter expects notifyDataSetChanged to follow such
     * changes.
     */
    List<String> imageList;
    

    public ViewPagerOwnerAdapter(Context context,List<String> imageList) {
        this.context = context;
        
        this.imageList=imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity. The key returned by instantiateItem is the inflated root
        // view, and it is cast to RelativeLayout, so the layout's root must be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        Log.d("view","view pager int position "+position);
        // For position 2 the URL is GLOBAL_HTTP_PATH_IMAGE_UPLOADS followed directly by
        // imageList.get(2), with no separator added here.
        String imagePath=GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imageList.get(position);
        Log.d("image path","image server path "+imagePath);
        // Returning the page view itself as the key is what lets isViewFromObject and destroyItem
        // work with plain casts.
        View itemView= returnImageView(container,imagePath,position);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    public View returnImageView(ViewGroup container, String localPath, final int position)
    {
        // The inflater is fetched again for every page, and the field is overwritten each time.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because instantiateItem adds the view to the pager itself.
        View itemView = inflater.inflate(R.layout.new_view_pager_item, container,
                false);

       final ImageView task_img_view = (ImageView) itemView.findViewById(R.id.task_image_view);
        GifImageView gifImageView=(GifImageView)itemView.findViewById(R.id.gif_image);
        final ProgressBar imageUploadBar=(ProgressBar)itemView.findViewById(R.id.imageUploadBarViewPager);

        if(localPath!=null)
        {
            // Picasso loads asynchronously, so this callback runs after the page is already in the
            // pager.
            Picasso.with(context).load(localPath).into(task_img_view, new Callback() {
                @Override
                public void onSuccess() {
                    // The progress bar is hidden only on success; onError does nothing, so after a
                    // failed load the bar stays visible.
                    imageUploadBar.setVisibility(View.GONE);
                    PhotoViewAttacher mAttacher;
                    // Zoom and tap handling are attached only after the bitmap arrives, so a page
                    // whose load fails never opens the full-screen viewer.
                    mAttacher = new PhotoViewAttacher(task_img_view);
                    mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
                    mAttacher.update();

                    mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {


                            Log.d("on click","on carousel click");

                            // The payload carries the whole name list and the position captured
                            // when this page was built, so the viewer can open at the tapped
                            // image.
                            ImageViewPager imageViewPager=new ImageViewPager();
                            imageViewPager.setImageList(imageList);
                            Intent intent = new Intent(context, AdViewImagePagerActivity.class);
                            // Starting an activity from a non-Activity context needs this flag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Bundle bundle = new Bundle();
                            imageViewPager.setCurrentPosition(position);
                            // The key is the simple class name "ImageViewPager", and the receiving
                            // activity must read the same key.
                            bundle.putSerializable(ImageViewPager.class.getSimpleName(),
                                    imageViewPager);

                            intent.putExtras(bundle);

                            context.startActivity(intent);


                        }

                        public void onOutsidePhotoTap() {

                        }
                    });
                }

                @Override
                public void onError() {

                }
            });
        }




        return itemView;
    }


    /**
     * container must be the ViewPager, and object must be the RelativeLayout root that
     * instantiateItem returned.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }
}
