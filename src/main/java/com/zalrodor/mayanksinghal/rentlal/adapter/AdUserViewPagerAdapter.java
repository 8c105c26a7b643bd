/*
 * Shows a list of ad images as pages of a ViewPager, loading each image with Picasso and enabling
 * pinch zoom once it arrives. instantiateItem builds a page through returnImageView, adds it to
 * the pager and returns the page view itself as its key. isViewFromObject compares that key by
 * identity, and destroyItem removes the same view again. Each item's image comes either from a URL
 * or from a local file.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.ShowImageContainer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AdUserViewPagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;

    /**
     * Read by position. getCount reports its size, so the list must not change without notifying
     * the pager.
     */
    List<ShowImageContainer> mShowImageContainerList ;


    public AdUserViewPagerAdapter(Context context, List<ShowImageContainer> showImageContainerList) {
        this.context = context;
        mShowImageContainerList = showImageContainerList ;
    }

    @Override
    public int getCount() {
        return mShowImageContainerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view returned by instantiateItem, so identity comparison finds it.
        // The cast requires the page root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("view","view pager int position "+position) ;

        ShowImageContainer showImageContainer = mShowImageContainerList.get(position) ;

        Log.d("image path","image server path "+showImageContainer.getImagePath()) ;
        // The page is inflated with attachToRoot false and added here, so it is attached once. The
        // cast requires the container to be a ViewPager.
        View itemView = returnImageView(container,showImageContainer,position) ;
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    public View returnImageView(ViewGroup container , final ShowImageContainer showImageContainer , int position){
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.ad_user_view_pager_item, container,
                false);
        // Locate the views in the pager item layout
        final ImageView task_img_view = (ImageView) itemView.findViewById(R.id.task_image_view);
        final GifImageView view=(GifImageView)itemView.findViewById(R.id.gif_image);
        final ProgressBar imageUploadBar = (ProgressBar)itemView.findViewById(R.id.imageUploadBarViewPager);
        // Server images load by URL, local ones from the file system
        RequestCreator requestCreator ;

        // Server items pass the path as a URL string. Local items wrap it in a File, and a null
        // path stays null.
        if(showImageContainer.getFromServer())
            requestCreator = Picasso.with(context).load(showImageContainer.getImagePath());
        else
            requestCreator = Picasso.with(context).load(showImageContainer.getImagePath() == null ? null : new File(showImageContainer.getImagePath()));

        // A null path starts no load and leaves the progress bar visible.
        if(showImageContainer.getImagePath()!=null) {
            requestCreator.into(task_img_view, new Callback() {
                @Override
                public void onSuccess() {

                    // The zoom attacher is created only after the bitmap is set, and update()
                    // makes it recompute its bounds for the new drawable. On error the progress
                    // bar stays visible.
                    imageUploadBar.setVisibility(View.GONE);
                    PhotoViewAttacher mAttacher = new PhotoViewAttacher(task_img_view);
                    mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mAttacher.update();
                }

                @Override
                public void onError() {

                }
            });
        }
        return itemView ;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}
