/*
 * Shows an ad's images in a RecyclerView grid. Each item is either an add button, which opens a
 * multi-image picker, or an image tile. A newly picked tile uploads its file once. On a success
 * code, the adapter posts the ad model, carrying the returned image name, as JSON to the register
 * endpoint, and stores the integer reply as the image id. Each ImageUpload keeps in-progress,
 * failed and completed flags, and the tile's progress bar and retry and remove buttons follow
 * them, so a rebind after scrolling restores them. Old items load from the server by name, and
 * tapping a loaded tile opens the pager over every non-button image.
 */
package com.zalrodor.mayanksinghal.rentlal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.RemoveImageListener;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.ImageUpload;
import com.zalrodor.mayanksinghal.rentlal.model.ImageViewPager;
import com.zalrodor.mayanksinghal.rentlal.model.ShowImageContainer;
import com.zalrodor.mayanksinghal.rentlal.ui.AdViewImagePagerActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ImageUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders; an item is the add button exactly when its getIsAddButton is true.
     */
    private static final int ADD_BUTTON = 0,NON_ADD_BUTTON = 1;

    /**
     * Ad that gets each uploaded image's name and is then serialized to JSON in
     * registerAdOnImageAdd, so it carries the name of the latest upload.
     */
    private Ad adModel;

    /**
     * List backing the grid and the item count; it is also handed to RemoveImageListener,
     * ImageUpload.manageImageUpload and the pager, so changes they make are what the next bind
     * sees.
     */
    private List<ImageUpload> imageUploadList;
    /**
     * Points at this adapter so the anonymous listeners, where "this" means the listener, can pass
     * it on.
     */
    private ImageUploadAdapter imageUploadAdapter;

    private Context context;
    private Activity activity;


    /**
     * Turned true only after a register call succeeds for some image, and never turned back here.
     */
    private Boolean isImageUploaded = false;

    /**
     * Holder for the add-button item; only its clickable layout is kept, and
     * configureAddButtonView wires it.
     */
    public class ViewHolderAddButton extends RecyclerView.ViewHolder {
        private RelativeLayout addNew;
        public ViewHolderAddButton(View v) {
            super(v);
            addNew = (RelativeLayout) v.findViewById(R.id.add_new);
        }

        public RelativeLayout getAddNewButton() {
            return addNew;
        }
    }

    /**
     * Holder for one image tile; the bind code and the upload callbacks switch its buttons,
     * progress bar and image between visible and gone.
     */
    public class ViewHolderNonAddButton extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView imageUpload;
        private Button removeImage, retryUpload;
        private GifImageView gifImage;
        private ProgressBar imageUploadBar;

        public ViewHolderNonAddButton(View v) {
            super(v);
            removeImage = (Button) v.findViewById(R.id.remove_image);
            retryUpload = (Button) v.findViewById(R.id.retry_upload);
            imageUpload = (ImageView) v.findViewById(R.id.image_list);
            gifImage = (GifImageView) v.findViewById(R.id.ad_gif_image);
            imageUploadBar = (ProgressBar)v.findViewById(R.id.imageUploadBar);
        }

        public ImageView getImageView() {
            return imageUpload;
        }

        public Button getCancelButton() { return removeImage; }

        public Button getRetryButton() { return retryUpload; }

        public TextView getTextImage() {
            return text;
        }

        public GifImageView getGifImage() {
            return gifImage;
        }

        public ProgressBar getImageUploadBar() { return imageUploadBar; }
    }

    /**
     * The context must be an Activity, because it is cast here and the image picker is started
     * from it.
     */
    public ImageUploadAdapter(List<ImageUpload> imageUploadList, Context context, Ad adModel) {
        this.imageUploadList = imageUploadList;
        this.context = context;
        this.activity = (Activity) context;
        this.adModel = adModel;
        imageUploadAdapter = this;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read from the list item itself, so position must be a valid index into
        // imageUploadList.
        ImageUpload imageUpload = imageUploadList.get(position);
        return imageUpload.getIsAddButton() ? ADD_BUTTON : NON_ADD_BUTTON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ADD_BUTTON:
                Log.d("viewer", "viewer receiver ");
                View viewAddButton = inflater.inflate(R.layout.image_grid_item_add_button, parent, false);
                viewHolder = new ViewHolderAddButton(viewAddButton);
                break;

            case NON_ADD_BUTTON:
                Log.d("viewer", "viewer sender ");
                View viewImage = inflater.inflate(R.layout.image_grid_item_new, parent, false);
                viewHolder = new ViewHolderNonAddButton(viewImage);
                break;
            // Any unknown type falls back to the add-button layout.
            default:
                Log.d("viewer", "viewer receiver ");
                View viewAddButtonDefault = inflater.inflate(R.layout.image_grid_item_add_button, parent, false);
                viewHolder = new ViewHolderAddButton(viewAddButtonDefault);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, so each cast matches the holder class that
        // onCreateViewHolder built for it.
        switch (holder.getItemViewType()) {
            case ADD_BUTTON:
                Log.d("g", "getting recipient text");
                ViewHolderAddButton viewHolderAddButton = (ViewHolderAddButton) holder;
                configureAddButtonView(viewHolderAddButton , position);

                break;

            case NON_ADD_BUTTON:
                ViewHolderNonAddButton viewHolderNonAddButton = (ViewHolderNonAddButton) holder;
                configureNonAddButtonView(viewHolderNonAddButton, position);
                break;
        }
    }

    /**
     * Items not marked old are local picks, shown from their path and uploaded on their first
     * bind. Old items with a name are fetched from the server. Anything else gets no view changes,
     * so a recycled holder keeps what it showed before.
     */
    private void configureNonAddButtonView(final ViewHolderNonAddButton viewHolderNonAddButton, int position) {
        final ImageUpload imageUpload = imageUploadList.get(position);
        if(!imageUpload.getIsOldImage()) {
            // A picked image stays new, so every bind (also after scrolling) shows it with its own
            // listeners and the buttons its upload left: remove once failed or completed, retry once failed.
            if (imageUpload.getIsNew()) {
                viewHolderNonAddButton.getCancelButton().setVisibility(imageUpload.getIsFailed() || imageUpload.getIsCompleted() ? View.VISIBLE : View.GONE);
                viewHolderNonAddButton.getImageView().setVisibility(View.VISIBLE);

                // set the image view to the image from local path

                final Uri myUri = Uri.parse(imageUpload.getImagePath());
                // Shows the picked file straight from its stored path while or after it uploads.
                viewHolderNonAddButton.getImageView().setImageURI(myUri);
                // Retry runs uploadImage again, which clears the failed flag and hides retry
                // before sending.
                viewHolderNonAddButton.getRetryButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // upload the image again to server
                        uploadImage(GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_IMAGE_UPLOAD, imageUpload, viewHolderNonAddButton);

                    }
                });
                // The bar shows only while the item is neither failed nor completed; for example
                // failed=true gives bar gone, retry and remove visible.
                viewHolderNonAddButton.getImageUploadBar().setVisibility(imageUpload.getIsFailed() || imageUpload.getIsCompleted() ? View.GONE : View.VISIBLE);
                viewHolderNonAddButton.getRetryButton().setVisibility(imageUpload.getIsFailed() ? View.VISIBLE : View.GONE);
                // Remove deletes the local image (flag true) only while the upload is not
                // completed; after completion it is passed false.
                setRemoveImageListener(!imageUpload.getIsCompleted(), imageUpload, viewHolderNonAddButton);
                // Only completed tiles open the viewer; otherwise the click is cleared, since a
                // recycled holder may still carry a viewer listener.
                if (imageUpload.getIsCompleted()) showImageViewer(viewHolderNonAddButton.getImageView(), imageUploadList, imageUpload);
                else viewHolderNonAddButton.getImageView().setOnClickListener(null);

                Log.d("old state", "old state ol");

                /**
                 * upload the image only once: if it has not started, failed or completed
                 */
                if ((!imageUpload.getIsFailed()) && (!imageUpload.getIsCompleted()) && (!imageUpload.getIsInProgress())) {
                    // Set before the request starts, so any later bind of this item fails the
                    // check above and does not upload it a second time.
                    imageUpload.setIsInProgress(true);
                    // indexOf matches by equals; the same object is written back in place, and at
                    // -1 nothing is written but the upload still starts.
                    int index = imageUploadList.indexOf(imageUpload);
                    if(index > -1) {
                        imageUploadList.set(index, imageUpload);
                        Log.d("got index", "got index new messageChat model " + index);
                    }
                    uploadImage(GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_IMAGE_UPLOAD, imageUpload, viewHolderNonAddButton);

                    Log.d("get ", "get image path " + imageUpload.getImagePath());



                }

            }
        }
        else {
            // Old items need a server name; without one the holder is left untouched.
            if(imageUpload.getImageName() != null) {
                // While the server image loads, only the progress bar shows.
                viewHolderNonAddButton.getImageUploadBar().setVisibility(View.VISIBLE);
                viewHolderNonAddButton.getCancelButton().setVisibility(View.GONE);
                viewHolderNonAddButton.getImageView().setVisibility(View.GONE);
                viewHolderNonAddButton.getRetryButton().setVisibility(View.GONE);
                /**
                 * Set the image from server
                 */
                imageUpload.setFromServer(true);
                // The URL is the uploads base path followed by the stored image name.
                String localPath = GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imageUpload.getImageName();
                Log.d("local path", "Local path new " + localPath);
                // Picasso loads into the hidden image view and reports back on the main thread,
                // where the callbacks change visibility.
                Picasso.with(context).load(localPath).into(viewHolderNonAddButton.getImageView(), new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess()
                    {
                        viewHolderNonAddButton.getImageView().setVisibility(View.VISIBLE);
                        viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                        viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
                        // A server image has no local file to delete, so remove is passed false.
                        setRemoveImageListener(false, imageUpload, viewHolderNonAddButton);
                        showImageViewer(viewHolderNonAddButton.getImageView(),imageUploadList,imageUpload);
                    }

                    @Override
                    public void onError()
                    {
                        // On error the image stays hidden and no remove or retry button is shown.
                        viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * On click, collects every non-button item in current list order into ShowImageContainers,
     * using the local path or a server URL by fromServer, and starts the pager activity at the
     * tapped item.
     */
    private void showImageViewer(ImageView imageView, final List<ImageUpload> imageUploadList, final ImageUpload imageUpload) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!imageUpload.getIsAddButton()) {

                    // Position is the item's index in the full list at click time, looked up when
                    // clicked rather than when bound.
                    int position = imageUploadList.indexOf(imageUpload);

                    List<ShowImageContainer> showImageContainerArrayList = new ArrayList<ShowImageContainer>();

                    // This loop variable shadows the parameter; inside the loop it refers to each
                    // list item in turn.
                    for (ImageUpload imageUpload : imageUploadList) {
                        if (!imageUpload.getIsAddButton()) {
                            if (!imageUpload.getFromServer()) {
                                // local image
                                ShowImageContainer showImageContainer = new ShowImageContainer();
                                showImageContainer.setImagePath(imageUpload.getImagePath());
                                showImageContainer.setFromServer(false);
                                showImageContainerArrayList.add(showImageContainer);
                                Log.d("get image name", "onClick: get image path new " + imageUpload.getImagePath() + "  -> ");
                            } else {
                                // server image
                                String localPath = GlobalConstants.GLOBAL_HTTP_PATH_IMAGE_UPLOADS + imageUpload.getImageName();
                                ShowImageContainer showImageContainer = new ShowImageContainer();
                                showImageContainer.setImagePath(localPath);
                                showImageContainer.setFromServer(true);
                                showImageContainerArrayList.add(showImageContainer);
                                Log.d("get image name", "onClick: get image path old " + imageUpload.getImageName());
                            }
                        }
                    }

                    ImageViewPager imageViewPager = new ImageViewPager();
                    imageViewPager.setShowImageContainerList(showImageContainerArrayList);

                    Intent intent = new Intent(context, AdViewImagePagerActivity.class);
                    // NEW_TASK lets startActivity be called with a plain Context outside an
                    // activity task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();


                    imageViewPager.setCurrentPosition(position);
                    // Stored under the class's simple name; the pager activity must read the extra
                    // with the same key, and ImageViewPager must be Serializable.
                    bundle.putSerializable(ImageViewPager.class.getSimpleName(), imageViewPager);
                    intent.putExtras(bundle);

                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Replaces the cancel button's listener on every call, so the latest remove flag wins. On
     * click it passes this item, the list, the holder and the adapter to a RemoveImageListener and
     * lets its handleClick do the removal, with remove as setDeleteLocalImage.
     */
    private void setRemoveImageListener(final Boolean remove,final ImageUpload imageUpload, final ViewHolderNonAddButton viewHolderNonAddButton) {
        viewHolderNonAddButton.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 *  Hands the removal of this image over to a RemoveImageListener
                 */
                RemoveImageListener removeImageListener = new RemoveImageListener();
                removeImageListener.setNew(true);
                removeImageListener.setDeleteLocalImage(remove);
                removeImageListener.setContext(context);
                removeImageListener.setImageUpload(imageUpload);
                removeImageListener.setImageUploadList(imageUploadList);
                removeImageListener.setViewHolderNonAddButton(viewHolderNonAddButton);
                removeImageListener.setImageUploadAdapter(imageUploadAdapter);
                removeImageListener.handleClick();
            }
        });
    }

    /**
     * Clears the failed flag and shows only the progress bar, then posts the file as multipart
     * form data. The callbacks update the holder captured at call time and the item's flags, which
     * later binds read back.
     */
    private void uploadImage(final String serverPath, final ImageUpload imageUpload, final ViewHolderNonAddButton viewHolderNonAddButton) {
        imageUpload.setIsFailed(false);
        // progress bar visible
        viewHolderNonAddButton.getImageUploadBar().setVisibility(View.VISIBLE);
        // retry button hidden
        viewHolderNonAddButton.getRetryButton().setVisibility(View.GONE);
        // cancel button hidden
        viewHolderNonAddButton.getCancelButton().setVisibility(View.GONE);


        // Without network the item fails at once with the same buttons as onFailure, and no
        // request is sent.
        if(!GlobalConstants.isNetworkAvailable(context))
        {
            imageUpload.setIsFailed(true);
            // cancel button shown with its listener
            viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
            setRemoveImageListener(true, imageUpload, viewHolderNonAddButton);
            viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
            viewHolderNonAddButton.getRetryButton().setVisibility(View.VISIBLE);
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();


        RequestParams params = new RequestParams();
        try {
            // The file goes under the form field "uploaded_file", the name the upload endpoint
            // reads.
            params.put("uploaded_file", new File(imageUpload.getImagePath()));
        } catch(FileNotFoundException e) {
            /**
             * file not found exception
             */
            e.printStackTrace();
            Log.d("error ", "file not found es " + e.getMessage() +"  path " + imageUpload.getImagePath());
        }

        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            private Boolean progressStarted = false;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String responseString = new String(bytes, "UTF-8");
                    Log.d("get ", "get image path status_code "+ responseString);
                    try {
                        JSONObject jsonResp = new JSONObject(responseString);
                        // The reply must be JSON whose "code" equals SUCCESS_CODE by equals, so
                        // both type and value must match.
                        if(jsonResp.get("code").equals(GlobalConstants.SUCCESS_CODE)) {
                            Log.d("json", "json object get message image name " + jsonResp.get("imageName") );
                            // let ImageUpload update the state of the upload list
                            ImageUpload.manageImageUpload(imageUploadList, imageUploadAdapter);
                            Log.d("fin", "final image upload size " + imageUploadList.size());
                            // Chains the register request with the name the server gave the stored
                            // file.
                            registerAdOnImageAdd(jsonResp.get("imageName").toString(), viewHolderNonAddButton, imageUpload);
                        } else {
                            // A non-success code or a malformed body both go through the same
                            // failure path, with the reply text or parse error as the message.
                            onFailure(i, headers, bytes, new Exception(responseString));
                        }

                    } catch (JSONException e) {
                        Log.d("json exception", "json exception message " + e.getMessage());
                        onFailure(i, headers, bytes, e);
                    }
                } catch(UnsupportedEncodingException e) {
                    Log.d("unsupported", "unsupported exception " + e.getMessage());
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String status_code = i+"";
                Log.d("get ", "get image path status_code error new "+ status_code + "   " + throwable.getMessage());
                // The failed flag shows retry and stops automatic upload on rebind; in-progress
                // stays true, so only retry uploads again.
                imageUpload.setIsFailed(true);
                // cancel button shown with its listener
                viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
                // After a failed file upload, remove deletes the local image (flag true).
                setRemoveImageListener(true, imageUpload, viewHolderNonAddButton);
                viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                viewHolderNonAddButton.getRetryButton().setVisibility(View.VISIBLE);

            }

            // Called when request is progress
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // progressStarted latches true on the first nonzero byte count and is never reset.
                if(bytesWritten > 0 && !progressStarted) {
                    progressStarted = true;
                }
                Log.d("get ", "get image path status_code pos: " + bytesWritten + " len: " + totalSize);
            }
        });
    }

    /**
     * Sets the image name on the shared ad model and posts its Gson JSON as the form field
     * "register_data". The reply body must be a bare integer, which becomes the image id: "42"
     * gives imageId 42, while "ok" throws NumberFormatException and goes to onFailure.
     */
    private void registerAdOnImageAdd(String imageName, final ViewHolderNonAddButton viewHolderNonAddButton, final ImageUpload imageUpload) {
        adModel.setImageName(imageName);
        Log.d("get ", "final ad id new ->  "+ adModel.getId());
        Gson gson = new Gson();
        String adObject = gson.toJson(adModel);
        Log.d("new send data", "new send data " + adObject);

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
            params.put("register_data", adObject);
        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_REGISTER_AD;
        client.post(serverPath, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String responseString = new String(bytes, "UTF-8");
                    Integer imageId = Integer.valueOf(responseString);
                    int index = imageUploadList.indexOf(imageUpload);
                    imageUpload.setImageId(imageId);
                    if(index > -1){
                        imageUploadList.set(index, imageUpload);
                        Log.d("got index", "got index new messageChat model " + index);
                    }
                    Log.d("got index", "got index new image model id "+ imageUpload.getImageId());

                    // On success the tile switches from progress bar to image with remove visible.
                    viewHolderNonAddButton.getImageView().setVisibility(View.VISIBLE);
                    viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                    viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
                    // The image is shown again from its file path through a file Uri.
                    Uri uri = Uri.fromFile(new File(imageUpload.getImagePath()));
                    viewHolderNonAddButton.getImageView().setImageURI(uri);
                    // The image is now registered, so remove no longer deletes the local file.
                    setRemoveImageListener(false, imageUpload, viewHolderNonAddButton);
                    showImageViewer(viewHolderNonAddButton.getImageView(), imageUploadList, imageUpload);
                    imageUploadAdapter.setImageUploaded(true);
                    // Completed is set last; the next bind then hides the bar and retry and opens
                    // the viewer on click.
                    imageUpload.setIsCompleted(true);


                } catch(UnsupportedEncodingException | NumberFormatException e) {
                    Log.d("unsupported", "unsupported exception " + e.getMessage());
                    onFailure(i, headers, bytes, e);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String status_code = i+"";
                Log.d("get ", "get image path status_code register "+ status_code + "   " + throwable.getMessage());
                // Register failure marks the item failed too; retry runs the whole uploadImage
                // again, file included, and remove here is passed false.
                imageUpload.setIsFailed(true);

                setRemoveImageListener(false, imageUpload, viewHolderNonAddButton);
                viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
                viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                viewHolderNonAddButton.getRetryButton().setVisibility(View.VISIBLE);

            }

            // Called when request is progress
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Log.d("get ", "get image path status_code register pos: " + bytesWritten + " len: " + totalSize);
            }
        });
    }

    /**
     * The add button opens the multi-select picker, and the chosen images come back to the
     * activity's result callback under REQUEST_IMAGE_GALLERY_CAPTURE.
     */
    private void configureAddButtonView(final ViewHolderAddButton viewHolderAddButton, int position) {

        viewHolderAddButton.getAddNewButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit counts the add-button entry in the list: numUploadImage 5 with the
                // button plus 2 images (size 3) gives 5 + 1 - 3 = 3.
                int imageToBeUploaded = (ImageUpload.numUploadImage + 1) - imageUploadList.size();
                Log.d("image count ", "Image count new " + imageUploadList.size());
                ImagePicker.create(activity)
                        .folderMode(true)
                        .folderTitle("Choose Image")
                        .imageTitle("Tap to select")
                        .multi() // multi mode
                        .limit(imageToBeUploaded) // max images that can be selected
                        .showCamera(true) // show camera
                        .imageDirectory("Camera") // directory name for captured image
                        .start(GlobalConstants.REQUEST_IMAGE_GALLERY_CAPTURE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUploadList.size();
    }

    /**
     * Returns the index of the first add-button item, or -1 when the list has none.
     */
    public int getAddButtonPosition() {
        int index = -1;
        for (ImageUpload imageUpload : imageUploadList) {
            if (imageUpload.getIsAddButton()) {
                index = imageUploadList.indexOf(imageUpload);
                Log.d("add", "Add button index " + index);
                break;
            }
        }
        return index;
    }

    public Boolean getImageUploaded() {
        return isImageUploaded;
    }

    public void setImageUploaded(Boolean imageUploaded) {
        isImageUploaded = imageUploaded;
    }
}
