/*
 * Shows a user's ads in a RecyclerView as cards. It uses one layout for complete ads and another
 * for incomplete ones, and binds both the same way: title, description, price, location, an image
 * pager with a position counter, and a relative timestamp. Each card's edit button opens CreateAd
 * with the ad serialized into the intent. Its delete button asks for confirmation, checks the
 * network, posts the ad id to the server and, on a success code, removes the item from the shared
 * list and refreshes the remaining-ads count. One progress dialog and a snackbar on the given
 * CoordinatorLayout report progress and errors.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.ImageViewPager;
import com.zalrodor.mayanksinghal.rentlal.ui.CreateAd;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held, not copied: deleteAd removes from this same list, so the caller's list shrinks too.
     */
    private List<Ad> adList;
    private Context context;
    private CoordinatorLayout mCoordinatorLayout;
    private ProgressDialog mProgressDialog;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int AD_CONTAINER = 1, AD_CONTAINER_IN_COMPLETED = 0;
    /**
     * Shows how many more ads may be posted; it is only updated after a delete succeeds.
     */
    private TextView mCountText;
    /**
     * Made visible by setShowCount once every ad has been deleted.
     */
    private RelativeLayout mUserDescriptionContainer;

    @Override
    public int getItemViewType(int position) {
        // Complete is the default: a null status, or one matching neither constant, keeps
        // AD_CONTAINER.
        int return_val = AD_CONTAINER;
        Ad adModel = adList.get(position);
        if (adModel.getIsComplete()  != null) {
            switch (adModel.getIsComplete()) {
                case GlobalConstants.AD_IN_COMPLETE:
                    return_val = AD_CONTAINER_IN_COMPLETED;
                    break;
                case GlobalConstants.AD_COMPLETE :
                    return_val = AD_CONTAINER;
                    break;
            }
        }
        return return_val;
    }

    public AdContainerAdapter(List<Ad> adModelList, Context context, CoordinatorLayout coordinatorLayout, TextView countText, RelativeLayout userDescriptionContainer) {
        this.adList = adModelList;
        this.context = context;
        this.mCoordinatorLayout = coordinatorLayout;
        mCountText = countText;
        mUserDescriptionContainer = userDescriptionContainer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        // Both layouts must contain the same view ids, since both holder classes and the configure
        // methods look up the same ones.
        switch (viewType) {
            case AD_CONTAINER : {
                Log.d("viewer", "viewer sender ");
                View viewAd = inflater.inflate(R.layout.ad_container_item_card_view, viewGroup, false);
                viewHolder = new ViewHolderAd(viewAd);
                break;
            }
            case AD_CONTAINER_IN_COMPLETED : {
                Log.d("viewer", "viewer sender ");
                View viewAdInCompleted = inflater.inflate(R.layout.ad_container_item_card_view_in_complete, viewGroup, false);
                viewHolder = new ViewHolderAdInCompleted(viewAdInCompleted);
                break;
            }
            // Any other type falls back to the complete-ad layout and holder.
            default : {
                Log.d("viewer", "viewer receiver ");
                View viewAdO = inflater.inflate(R.layout.ad_container_item_card_view, viewGroup, false);
                viewHolder = new ViewHolderAd(viewAdO);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Dispatches on the holder's own type so each cast matches the class made in
        // onCreateViewHolder; a holder of any other type is left unbound.
        switch (viewHolder.getItemViewType()) {
            case AD_CONTAINER :
            {
                ViewHolderAd viewHolderAd = (ViewHolderAd) viewHolder;
                configureAd(viewHolderAd, position);
                break;
            }
            case AD_CONTAINER_IN_COMPLETED : {
                ViewHolderAdInCompleted viewHolderAdInCompleted = (ViewHolderAdInCompleted) viewHolder;
                configureAdInCompleted(viewHolderAdInCompleted, position);
                break;
            }

        }
    }
    private void configureAd(ViewHolderAd viewHolderAd, int position) {

        // Binds a complete ad by position; null text fields are skipped rather than written.
        Ad adModel = adList.get(position);
        Log.d("final", "final add new " + adModel.getIsComplete() + "     create " + adModel.getIsCreate());
        if (adModel.getTitle() != null) {
            viewHolderAd.getTitle().setText(adModel.getTitle());
        }
        if (adModel.getDescription() != null) {
            viewHolderAd.getDescription().setText(adModel.getDescription());
        }

        // Shown through its float value, so a price of 1500 reads as 1500.0.
        if (adModel.getPrice()  != null) {
            viewHolderAd.getPrice().setText(Float.toString(adModel.getPrice().floatValue()));
        }
        if (adModel.getLocation()  != null) {
            viewHolderAd.getAddress().setText(adModel.getLocation());
        }
        // With at least one image the pager is shown and rebuilt from a copy of the name list.
        // With none it is hidden, so a recycled card shows no images from an earlier ad.
        if (adModel.getAdImageName().size() > 0) {
            viewHolderAd.returnView().findViewById(R.id.main_view_pager).setVisibility(View.VISIBLE);
            List<String> imagePaths = new ArrayList<>();
            ImageViewPager imageViewPager = new ImageViewPager();
            for (String image : adModel.getAdImageName()) {
                Log.d("ad image id", "Ad image id new " + image);
                imagePaths.add(image);
            }
            imageViewPager.setImageList(imagePaths);
            setImageViewPager(viewHolderAd.returnView(), imageViewPager);
        } else {
            viewHolderAd.returnView().findViewById(R.id.main_view_pager).setVisibility(View.GONE);
        }
        // Listeners are set on every bind, replacing those left by the ad this holder showed
        // before.
        editOnClick(viewHolderAd.getEditButton(), adModel);
        deleteOnClick(viewHolderAd.getRemoveButton(), adModel);
        setTimeStampOn(viewHolderAd.returnView(), adModel);
    }

    private void configureAdInCompleted(ViewHolderAdInCompleted viewHolderAdInCompleted, int position) {

        Ad adModel = adList.get(position);
        // Each null field is cleared here so a recycled holder shows no text left from an earlier
        // ad.
        if (adModel.getTitle() != null) {
            viewHolderAdInCompleted.getTitle().setText(adModel.getTitle());
        } else {
            viewHolderAdInCompleted.getTitle().setText(null);
        }
        if (adModel.getDescription() != null) {
            viewHolderAdInCompleted.getDescription().setText(adModel.getDescription());
        } else {
            viewHolderAdInCompleted.getDescription().setText(null);
        }

        if (adModel.getPrice()  != null) {
            viewHolderAdInCompleted.getPrice().setText(Float.toString(adModel.getPrice().floatValue()));
        } else {
            viewHolderAdInCompleted.getPrice().setText(null);
        }
        if (adModel.getLocation()  != null) {
            viewHolderAdInCompleted.getAddress().setText(adModel.getLocation());
        } else {
            viewHolderAdInCompleted.getAddress().setText(null);
        }
        if (adModel.getAdImageName().size() > 0) {
            viewHolderAdInCompleted.returnView().findViewById(R.id.main_view_pager).setVisibility(View.VISIBLE);
            List<String> imagePaths = new ArrayList<>();
            ImageViewPager imageViewPager = new ImageViewPager();
            for (String image : adModel.getAdImageName()) {
                Log.d("ad image id", "Ad image id new " + image);
                imagePaths.add(image);
            }
            imageViewPager.setImageList(imagePaths);
            setImageViewPager(viewHolderAdInCompleted.returnView(), imageViewPager);
        } else {
            viewHolderAdInCompleted.returnView().findViewById(R.id.main_view_pager).setVisibility(View.GONE);
        }
        editOnClick(viewHolderAdInCompleted.getEditButton(), adModel);
        deleteOnClick(viewHolderAdInCompleted.getRemoveButton(), adModel);
        setTimeStampOn(viewHolderAdInCompleted.returnView(), adModel);
    }
    @Override
    public int getItemCount() {
        return adList.size();
    }

    /**
     * Looks up the card's views once, when the holder is created, so binding does not search the
     * view tree again.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder {

        private Button removeAd, editAd;
        private TextView price, location, textDescription, textTitle, timestamp;
        private View finalView;

        public ViewHolderAd (View itemView) {
            super(itemView);
            finalView = itemView;
            removeAd = (Button) itemView.findViewById(R.id.ad_remove);
            editAd = (Button) itemView.findViewById(R.id.ad_edit);
            textTitle = (TextView) itemView.findViewById(R.id.title);
            textDescription = (TextView) itemView.findViewById(R.id.ad_description);
            price = (TextView) itemView.findViewById(R.id.price);
            location = (TextView) itemView.findViewById(R.id.address);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        }
        public Button getRemoveButton() {
            return removeAd;
        }

        public TextView getTitle() {
            return textTitle;
        }

        public Button getEditButton() {
            return editAd;
        }

        public TextView getDescription() {
            return textDescription;
        }

        public TextView getAddress() {
            return location;
        }

        public TextView getPrice() {
            return price;
        }

        public TextView getTimestamp() {
            return timestamp;
        }

        public View returnView() {
            return finalView;
        }
    }


    /**
     * Same lookups as ViewHolderAd, made against the incomplete-ad layout, so every id used here
     * must exist in that layout too.
     */
    public class ViewHolderAdInCompleted extends RecyclerView.ViewHolder {

        private Button removeAd, editAd;
        private TextView price, location, textDescription, textTitle, timestamp;
        private View finalView;

        public ViewHolderAdInCompleted (View itemView) {
            super(itemView);
            finalView = itemView;
            removeAd = (Button) itemView.findViewById(R.id.ad_remove);
            editAd = (Button) itemView.findViewById(R.id.ad_edit);
            textTitle = (TextView) itemView.findViewById(R.id.title);
            textDescription = (TextView) itemView.findViewById(R.id.ad_description);
            price = (TextView) itemView.findViewById(R.id.price);
            location = (TextView) itemView.findViewById(R.id.address);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        }

        public Button getRemoveButton() {
            return removeAd;
        }

        public TextView getTitle() {
            return textTitle;
        }

        public Button getEditButton() {
            return editAd;
        }

        public TextView getDescription() {
            return textDescription;
        }

        public TextView getAddress() {
            return location;
        }

        public TextView getPrice() {
            return price;
        }

        public TextView getTimestamp() {
            return timestamp;
        }

        public View returnView() {
            return finalView;
        }
    }

    private void editOnClick(Button editAd, final Ad adModel) {

        editAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores a flag in preferences under UPDATE_CREATE_DATA and clears isNew on the ad
                // object this list holds, both before the edit screen starts.
                PrefUtils.putInt(context, "UPDATE_CREATE_DATA", GlobalConstants.UPDATE_CREATE_DATA);
                adModel.setIsNew(false);
                Intent intent = new Intent(context, CreateAd.class);
                // Needed because context is not necessarily an Activity, and starting an activity
                // from a non-activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The ad travels as a Serializable under the key "Ad", its simple class name.
                bundle.putSerializable(Ad.class.getSimpleName(), adModel);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }
    private void deleteOnClick(Button deleteAd, final Ad adModel) {
        deleteAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("image removed", "ad removed from " + adModel.getId());
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage("Are you sure that you want to delete this Ad ?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no network only a snackbar is shown and nothing is deleted; the
                        // dialog closes in both cases.
                        if (!GlobalConstants.isNetworkAvailable(context)) {
                            openSnackbar(context.getString(R.string.snackbar_message_internet));
                        } else {
                            deleteAd(adModel);
                        }
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
    }



    private void deleteAd(final Ad adModel) {

        showProgressDialog(context.getString(R.string.Delete));
        // The position is found by equality when the user confirms and is reused by the success
        // callback to remove and animate that row.
        final int index = adList.indexOf(adModel);
        Log.d("getting index", "deleteAd: jiu " + index);
        AsyncHttpClient client = new AsyncHttpClient();

        // 300000 ms, five minutes, allowed for opening the connection.
        client.setConnectTimeout(300000);

        RequestParams params = new RequestParams();
        // Only the ad id is posted.
        params.put("id", adModel.getId());

        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_DELETE_AD;

        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    // The body is read as a bare integer. Any code other than AD_DEL_SUCCESS
                    // leaves the list unchanged but still hides the dialog, and non-numeric text
                    // is handled in the catch below.
                    Integer returnVal = Integer.valueOf(responseString);
                    if (returnVal.equals(GlobalConstants.AD_DEL_SUCCESS)) {
                        // Removing before notifyItemRemoved makes the adapter's count match when
                        // the RecyclerView animates, and setShowCount then reads the new size.
                        adList.remove(index);
                        notifyItemRemoved(index);
                        setShowCount();
                    }
                    hideProgressDialog();
                    Log.d("get ", "get image path status_code " + responseString);
                } catch (UnsupportedEncodingException | NumberFormatException ex) {
                    Log.d("unsupported", "unsupported exception " + ex.getMessage());
                    hideProgressDialog();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request or a non-2xx status lands here: the dialog is hidden, a
                // snackbar is shown and the list is untouched.
                Log.d("get ", "get image path status_code register " + statusCode + "   " + error.getMessage());
                hideProgressDialog();
                openSnackbar(context.getString(R.string.snackbar_ad_delete_error));
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);
                // Upload progress is only logged.
                Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
            }
        });
    }

    /*
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text such as "5 minutes ago";
     * returns null when the timestamp cannot be parsed.
     */
    public static String returnTimeAgo(String date) {

        String returnVal = null;

        // Parsed in the device's default time zone, since the format sets none.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long now = System.currentTimeMillis();
            Date inputDate = format.parse(date);
            long inputTime = inputDate.getTime();
            // MINUTE_IN_MILLIS sets the smallest unit, so a time 90 seconds back reads as a count
            // of minutes, not seconds.
            returnVal = DateUtils.getRelativeTimeSpanString(inputTime, now, DateUtils.MINUTE_IN_MILLIS).toString();
            Log.d("adModel", "Ad model new updated at " + DateUtils.getRelativeTimeSpanString(inputTime, now, DateUtils.MINUTE_IN_MILLIS));
        } catch (ParseException e) {
            Log.d("adModel", "Ad model new updated at error" + e.getMessage());
            e.printStackTrace();
        }
        // Null when parsing failed; setTimeStampOn then shows an empty label.
        return returnVal;
    }
    private void setTimeStampOn(View container, Ad adModel) {
        // Prefers the update time over the creation time. The timestamp block is hidden only when
        // both are null, and an unparsable time leaves it visible with empty text.
        if (adModel.getUpdatedAt() != null) {
            View relativeLayout = container.findViewById(R.id.timestamp_relative);
            relativeLayout.setVisibility(View.VISIBLE);
            TextView timeStamp = (TextView) container.findViewById(R.id.timestamp);
            timeStamp.setText(returnTimeAgo(adModel.getUpdatedAt()));
        } else if (adModel.getCreatedAt() != null) {
            View relativeLayout = container.findViewById(R.id.timestamp_relative);
            relativeLayout.setVisibility(View.VISIBLE);
            TextView timeStamp = (TextView) container.findViewById(R.id.timestamp);
            timeStamp.setText(returnTimeAgo(adModel.getCreatedAt()));
        } else {
            container.findViewById(R.id.timestamp_relative).setVisibility(View.GONE);
        }
    }

    private void setImageViewPager(final View container, final ImageViewPager imageViewPager) {
        final TextView imageBreadCrumb = (TextView) container.findViewById(R.id.image_bread_crumb);
        ImageButton nextImage = (ImageButton) container.findViewById(R.id.next_image);
        ImageButton prevImage = (ImageButton) container.findViewById(R.id.prev_image);
        // Starts at 1 of n, for example "1/3" for three images, matching setCurrentItem(0) below.
        String image_bread_crumb = returnImageBreadCrumb(imageViewPager.getImageList().size(), 1);
        imageBreadCrumb.setText(image_bread_crumb);
        final ViewPager viewPager = (ViewPager) container.findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerFinalAdAdapter(context, imageViewPager.getImageList()));
        viewPager.setCurrentItem(0);
        // Clearing first matters on recycled cards. Otherwise the previous ad's listener stays
        // attached and also writes its count, with the old list size, into the label.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.d("position ", "page position " + position);

                // Pages are 0-based, so with three images selecting page 2 shows "3/3".
                String image_bread_crumb = returnImageBreadCrumb(imageViewPager.getImageList().size(), position + 1);
                imageBreadCrumb.setText(image_bread_crumb);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps an index past the last page, so at the end the tap leaves the
                // page unchanged; the same holds below for the first page.
                int next_item = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(next_item);
            }
        });
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int prev_item = viewPager.getCurrentItem() - 1;
                viewPager.setCurrentItem(prev_item);
            }
        });
    }

    private String returnImageBreadCrumb(int length, int currentPosition) {
        // Formats current/total, for example (4, 2) gives "2/4".
        return  currentPosition + "/" + length;
    }
    private void showProgressDialog(String message) {
        // Created once per adapter and reused. Its message is set only on that first call, so
        // later calls show the first message again. It cannot be cancelled, so it stays until
        // hideProgressDialog runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }
    private void hideProgressDialog() {
        // Does nothing when no dialog exists yet or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void openSnackbar(String message) {
        // The empty action only gives the user an OK button, and tapping it dismisses the
        // snackbar; setDuration(6000) replaces LENGTH_LONG with six seconds.
        Snackbar snackbar = Snackbar
                .make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction(context.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .setDuration(6000);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        // snackbar_text is the support library's id for the message view, looked up here to
        // recolour the text.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void setShowCount() {
        // Remaining slots: if MAXIMUM_AD_POST were 5 and 2 ads remain, the label reads "3 more
        // Ads".
        int size = GlobalConstants.MAXIMUM_AD_POST - adList.size();
        mCountText.setText(size + " more Ads");
        // Equal to the maximum only when the list is now empty; the container is only ever shown
        // here, never hidden.
        if (size == GlobalConstants.MAXIMUM_AD_POST) {
            mUserDescriptionContainer.setVisibility(View.VISIBLE);
        }
    }



}
