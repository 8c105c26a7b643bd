/*
 * Binds a list of ads to a RecyclerView as cards, plus a full-width end marker row.
 * getItemViewType sorts each position into a card type or the no-more-data type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder routes the holder to
 * configureAd or configureAdNoData. configureAd fills a recycled card from its Ad, formats the
 * distance and relative time through the helper methods below, and opens a detail screen when the
 * card is tapped. The adapter also writes the range of bound ads into a TextView outside the list,
 * passed in by its owner.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.CategoryType;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.LatLong;
import com.zalrodor.mayanksinghal.rentlal.ui.UserAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdReceiverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list read by position in every callback; only the reference is kept, so changes to
     * the caller's list appear only after the owner notifies the adapter.
     */
    private List<Ad> adList;
    private Context context;
    private static String TAG = "Ad receiver" ;
    public Boolean zeroData = false;
    /**
     * View type codes returned by getItemViewType. The incomplete and complete types share one
     * layout and one binding path; only the no-more-data type differs.
     */
    private static final int AD_RECEIVER_IN_COMPLETED = 0 ;
    private static final int AD_RECEIVER = 1;
    private static final int AD_NO_MORE_DATA = 2 ;
    /**
     * Shared label outside the list. Each bind of an ad with a range string overwrites it, so it
     * shows the range of the most recently bound such ad.
     */
    private TextView rangeText ;
    /**
     * Device position, passed unchanged to the detail screen on each tap.
     */
    private LatLong mCurrentLatLong ;



    /**
     * Caches the card's child views once per inflated card, so binding avoids repeated lookups.
     * finalView is the card root, which setTimeStampOn uses to find the timestamp container.
     */
    public class ViewHolderAd extends RecyclerView.ViewHolder{

        private TextView textTitle ;
        private TextView type ;
        private TextView price ;
        private TextView location ;
        private TextView timestamp;
        private ImageView imageTerm ;
        private TextView commonDistance ;
        private View finalView ;

        public ViewHolderAd(View itemView) {
            super(itemView);
            finalView = itemView ;
            textTitle = (TextView) itemView.findViewById(R.id.title);
            type = (TextView) itemView.findViewById(R.id.type) ;
            price = (TextView) itemView.findViewById(R.id.price);
            location = (TextView) itemView.findViewById(R.id.address);
            timestamp = (TextView) itemView.findViewById(R.id.timestamp) ;
            imageTerm = (ImageView) itemView.findViewById(R.id.image_term);
            commonDistance = (TextView) itemView.findViewById(R.id.common_distance) ;

        }

        public TextView getTitle() {
            return textTitle;
        }

        public TextView getType() {
            return type;
        }

        public TextView getAddress() {
            return location;
        }

        public TextView getPrice() {
            return price;
        }

        public TextView getTimestamp() {return timestamp  ;}

        public TextView getCommonDistance() { return commonDistance ;}

        public ImageView getImageView(){

            return imageTerm ;
        }

        public View returnView(){
            return finalView ;
        }

    }

    /**
     * Holder for the end-of-list marker card; binding only changes its layout params.
     */
    public class ViewHolderAdNoData extends RecyclerView.ViewHolder{

        private TextView text ;

        public ViewHolderAdNoData(View itemView) {
            super(itemView);
        }

        public TextView getText() {
            return text;
        }
    }

    /**
     * rangeText and currentLatLong are stored as given and used on bind and on tap. rangeText must
     * be non-null if any ad carries a range string.
     */
    public AdReceiverAdapter(List<Ad> adList,Context context,TextView rangeText ,LatLong currentLatLong){
        this.adList = adList ;
        this.context = context ;
        this.rangeText = rangeText ;
        this.mCurrentLatLong = currentLatLong ;

    }

    @Override
    public int getItemViewType(int position) {

        Ad adModel = adList.get(position);

        int return_val = AD_RECEIVER;

        // The no-more-data flag wins over completion state, and a null or unrecognised completion
        // value falls back to a normal card. E.g. AD_IN_COMPLETE alone gives type 0, but the same
        // value with noMoreData true gives type 2.
        if(adModel.getNoMoreData()){
            return_val = AD_NO_MORE_DATA;
            Log.d("no","No more data ") ;
        }
        else if(adModel.getIsComplete()!=null) {
            switch (adModel.getIsComplete()) {
                case GlobalConstants.AD_IN_COMPLETE:
                    return_val = AD_RECEIVER_IN_COMPLETED;

                    break;
                case GlobalConstants.AD_COMPLETE:
                    return_val = AD_RECEIVER;
                    break;
            }
        }
        return return_val;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // create a new view
        RecyclerView.ViewHolder viewHolder ;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Type 0 (incomplete) reaches default and gets the same card layout as type 1, which lets
        // onBindViewHolder cast both to ViewHolderAd.
        switch (viewType){
            case AD_RECEIVER :
                Log.d("viewer", "viewer sender ");
                View viewAd = inflater.inflate(R.layout.ad_receiver_item_card_view, viewGroup, false);
                viewHolder = new ViewHolderAd(viewAd);

                break;
            case AD_NO_MORE_DATA:

                Log.d("viewer", "viewer sender ");
                View viewAdNoData = inflater.inflate(R.layout.ad_receiver_item_card_view_no_more_data, viewGroup, false);
                viewHolder = new ViewHolderAdNoData(viewAdNoData);
                break ;
            default:
                Log.d("viewer", "viewer receiver ");
                View viewAdO = inflater.inflate(R.layout.ad_receiver_item_card_view, viewGroup, false);
                viewHolder = new ViewHolderAd(viewAdO);
                break ;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        // Switches on the holder's own type, which is the type it was created for in
        // onCreateViewHolder, so each cast below matches the holder's class.
        switch (viewHolder.getItemViewType()){
            case AD_RECEIVER_IN_COMPLETED :
            case AD_RECEIVER :

                ViewHolderAd viewHolderAd = (ViewHolderAd) viewHolder ;
                configureAd(viewHolderAd, position);
                break;
            case AD_NO_MORE_DATA:

                ViewHolderAdNoData viewHolderAdNoData = (ViewHolderAdNoData) viewHolder ;
                configureAdNoData(viewHolderAdNoData, position);
                break ;
        }
    }

    private void configureAdNoData(ViewHolderAdNoData viewHolderAdNoData, int position) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // manager it throws ClassCastException. Full span stretches the marker across every
        // column, and setting the params back applies the change.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolderAdNoData.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        viewHolderAdNoData.itemView.setLayoutParams(layoutParams);
    }

    private void configureAd(ViewHolderAd viewHolderAd, int position) {

        // Captured as final so the click listener below opens the ad bound in this call.
        final Ad adModel = adList.get(position) ;

        // set the data in items

        if(adModel.getDistanceCommonLocation()>0.0) {
            // Visibility is set in both branches because cards are recycled. A zero or negative
            // distance hides the label left over from a previous ad.
            viewHolderAd.getCommonDistance().setVisibility(View.VISIBLE);
            String commonDistance = returnRoundUpDistance(adModel.getDistanceCommonLocation());
            viewHolderAd.getCommonDistance().setText(commonDistance);
        }
        else {
            viewHolderAd.getCommonDistance().setVisibility(View.GONE);

        }
        // Writes to the shared label outside the row, not to the card.
        if(adModel.getRangeString()!=null) {
            rangeText.setText(adModel.getRangeString()+" Km from current location");
            Log.d("final", "final range " + adModel.getRangeString());
        }

        // Each missing field is set to null so that a recycled card does not keep the previous
        // ad's text.
        if(adModel.getDescription()!=null)
            viewHolderAd.getTitle().setText(adModel.getDescription());
        else
            viewHolderAd.getTitle().setText(null);

        if(adModel.getType()!=null){
            Log.d("get type", "get final type " + adModel.getType()) ;
            String type = new CategoryType().getType(adModel.getType());
            viewHolderAd.getType().setText(type);

        }
        else
            viewHolderAd.getType().setText(null);

        if(adModel.getPrice()!=null) {
            // Price is shown through its float value, e.g. 1500 becomes "1500.0".
            viewHolderAd.getPrice().setText(Float.toString(adModel.getPrice().floatValue()));
        }
        else
            viewHolderAd.getPrice().setText(null);

        if(adModel.getLocation()!=null){
            Log.d(TAG  , "get final location") ;
            viewHolderAd.getAddress().setText(adModel.getLocation());
        }
        else
            viewHolderAd.getAddress().setText(null);

        Log.d(TAG,"phone no new  "+adModel.getPhoneNo()+"  get id also "+adModel.getId()) ;
        if(adModel.getPhoneNo()!=null){
            Log.d("geting" , "getting phone no-> "+adModel.getPhoneNo()+"  get id also "+adModel.getId()) ;
        }

        // The image name list must be non-null. Only the first name is loaded, prefixed with the
        // server image path.
        if(adModel.getAdImageName().size()>0){
            Log.d("get image data","get image data "+adModel.getId()) ;
            viewHolderAd.getImageView().setVisibility(View.VISIBLE);
            String imagePath = adModel.getAdImageName().get(0) ;

            if(imagePath!=null) {

                Log.d(TAG, "Image path new  " + imagePath);

                    String imagePathFinal = GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imagePath;
                    // Picasso loads asynchronously. When the same ImageView is given a new request
                    // on rebinding, Picasso replaces the earlier one.
                    Picasso.with(context).load(imagePathFinal).into(viewHolderAd.getImageView(), new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

        }
        else {
            viewHolderAd.getImageView().setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a tap opens the ad most recently bound to this
        // card.
        viewHolderAd.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i = new Intent(context, UserAd.class) ;
                // NEW_TASK lets the stored context start the activity even when that context is
                // not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle extras = new Bundle() ;
                // Extras are keyed by simple class names, "Ad" and "LatLong". The detail screen
                // must read the same keys, and both objects must be Serializable.
                extras.putSerializable(Ad.class.getSimpleName(),adModel);
                extras.putSerializable(LatLong.class.getSimpleName(),mCurrentLatLong);
                i.putExtras(extras) ;
                context.startActivity(i);

            }
        });

        // Runs last and finds its views from the card root rather than through the holder getters.
        setTimeStampOn(viewHolderAd.returnView(), adModel) ;

    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns relative text at
     * minute resolution, e.g. "5 minutes ago". Returns null when the string does not parse.
     */
    public static String returnTimeAgo(String timestamp) {

        String timeAgo = null ;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long now = System.currentTimeMillis() ;
            Date date = format.parse(timestamp);
            long inputTime = date.getTime();
            // MINUTE_IN_MILLIS sets the resolution, so short spans are counted in minutes, not
            // seconds. A timestamp later than now gives future-tense text.
            timeAgo = DateUtils.getRelativeTimeSpanString(inputTime, now, DateUtils.MINUTE_IN_MILLIS).toString();
            Log.d("adModel", "Ad model new updated at " + DateUtils.getRelativeTimeSpanString(inputTime, now, DateUtils.MINUTE_IN_MILLIS));
        } catch (ParseException e) {
            Log.d("adModel", "Ad model new updated at error"+e.getMessage());

            e.printStackTrace();
        }

        return timeAgo ;
    }

    /**
     * updatedAt is preferred over createdAt. If parsing fails, the text is set to null, which
     * TextView shows as empty. With neither time the timestamp is hidden.
     */
    private void  setTimeStampOn(View view,Ad ad){

        if(ad.getUpdatedAt()!=null) {
            final View timestamp_relative = view.findViewById(R.id.timestamp_relative);
            // Made visible on each bind because a recycled card may have been hidden by the last
            // branch.
            timestamp_relative.setVisibility(View.VISIBLE);
            final TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
            String timeLeft = returnTimeAgo(ad.getUpdatedAt());
            timestamp.setText(timeLeft);
        }
        else if(ad.getCreatedAt()!=null){
            final View timestamp_relative = view.findViewById(R.id.timestamp_relative);
            timestamp_relative.setVisibility(View.VISIBLE);
            final TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
            String timeLeft = returnTimeAgo(ad.getCreatedAt());
            timestamp.setText(timeLeft);
        }
        else {
            view.findViewById(R.id.timestamp_relative).setVisibility(View.GONE);
        }

    }

    /**
     * Treats distance as meters. Under 1000 it rounds the meter value to one decimal; otherwise it
     * rounds kilometers to one decimal, half-up in both cases. E.g. 850.27 gives "850.3 meters
     * away ", and 2360 becomes 2.36 km, giving "2.4 Km away ".
     */
    private String returnRoundUpDistance(double distance){

        String finalDistance ;
        double newDistance = distance/1000 ;
        Log.d("ss","final distacne "+newDistance) ;

        Double truncatedDouble ;
        if(newDistance<1) {
             // new BigDecimal(double) uses the exact binary value, so a value that prints as
             // ending in 5 may lie just below the half and round down.
             truncatedDouble = new BigDecimal(distance)
                    .setScale(1, RoundingMode.HALF_UP)
                    .doubleValue();
            finalDistance = truncatedDouble + " meters away ";
            Log.d("ss","final distacne meter"+truncatedDouble) ;

        }
        else {
             truncatedDouble = new BigDecimal(newDistance)
                    .setScale(1, RoundingMode.HALF_UP)
                    .doubleValue();

            finalDistance = truncatedDouble + " Km away ";
            Log.d("ss","final distacne meter kilo "+truncatedDouble) ;

        }

        return finalDistance ;
    }


}
