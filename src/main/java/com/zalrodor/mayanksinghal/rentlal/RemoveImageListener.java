/*
 * Removes one image entry from an upload list that an ImageUploadAdapter shows. Callers must set
 * the list, adapter, image, context and view holder through the setters before calling
 * handleClick. With deleteLocalImage set, the entry is dropped from the list at once. Otherwise a
 * confirmation dialog leads to deleteImage, which posts the image id to the delete-image endpoint.
 * On a numeric reply it removes the entry, notifies the adapter and lets
 * ImageUpload.manageImageUpload adjust the layout. The view holder's progress bar and cancel
 * button are swapped while the request runs and restored by either callback.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.zalrodor.mayanksinghal.rentlal.adapter.ImageUploadAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.ImageUpload;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class RemoveImageListener {

    private List<ImageUpload> imageUploadList;
    private Context context;
    private ImageUploadAdapter imageUploadAdapter;
    private ImageUpload imageUpload;
    /**
     * Starts as false, so unless setDeleteLocalImage is called every click goes through the server
     * path.
     */
    private Boolean deleteLocalImage = false;
    private ImageUploadAdapter.ViewHolderNonAddButton viewHolderNonAddButton;
    private Boolean isNew;

    public void setNew(Boolean aNew) {
        this.isNew = aNew;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    public void setImageUpload(ImageUpload imageUpload) {
        this.imageUpload = imageUpload;
    }

    public void setImageUploadAdapter(ImageUploadAdapter imageUploadAdapter) {
        this.imageUploadAdapter = imageUploadAdapter;
    }

    public void setImageUploadList(List<ImageUpload> imageUploadList) {
        this.imageUploadList = imageUploadList;
    }


    public void setDeleteLocalImage(Boolean deleteLocalImage) {
        this.deleteLocalImage = deleteLocalImage;
    }

    public void setViewHolderNonAddButton(ImageUploadAdapter.ViewHolderNonAddButton viewHolderNonAddButton) {
        this.viewHolderNonAddButton = viewHolderNonAddButton;
    }

    /**
     * deleteLocalImage is unboxed here, so passing null to setDeleteLocalImage makes this throw a
     * NullPointerException.
     */
    public void handleClick(){
        if(deleteLocalImage){
            deleteLocalImage();
        }else {
            Log.d("image removed","image removed from "+imageUpload.getImageId());
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Are you sure that you want to delete this video ?");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Shows the progress bar and hides the cancel button before the request. Both
                    // the success and the failure callback of deleteImage switch them back.
                    viewHolderNonAddButton.getImageUploadBar().setVisibility(View.VISIBLE);
                    viewHolderNonAddButton.getCancelButton().setVisibility(View.GONE);
                    deleteImage();
                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }

    public void deleteLocalImage(){
        // indexOf finds the entry by equals. If the image is not in the list the index is -1 and
        // nothing changes. On a hit, notifyDataSetChanged redraws the whole list.
        int index = imageUploadList.indexOf(imageUpload);
        Log.d("got index","got index new image model "+index+"  image upload "+imageUpload.getImageId());
        if (index > -1) {
            imageUploadList.remove(index);
            imageUploadAdapter.notifyDataSetChanged();
            Log.d("got index","got index new messageChat model "+index);
        }
    }

    public void deleteImage() {

        //call api for deleting image here
        final AsyncHttpClient client = new AsyncHttpClient();
        // 30*10000 is 300000 milliseconds, a five-minute connect timeout.
        client.setConnectTimeout(30*10000);
        RequestParams params = new RequestParams();
        // The server is sent only this id to pick the image to delete.
        params.put("id", imageUpload.getImageId());

        final String serverPath = GlobalConstants.GLOBAL_HTTP_PATH+GlobalConstants.PATH_INITIAL_DELETE_IMAGE_AD;
        client.post(serverPath,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int status_code, Header[] headerArray, byte[] response_byte) {
                String response_String = null;
                try {
                    // The body is decoded as UTF-8 and must be the deleted id as plain digits,
                    // e.g. "42". Any other text throws NumberFormatException at the parse below
                    // and skips the list update.
                    response_String = new String(response_byte,"UTF-8");
                    Log.d("get ","get image path status_code "+response_String);

                    //hide and show loading bar
                    viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                    viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);

                    //get deleted image iD
                    Integer deleteId = Integer.valueOf(response_String);

                    //get image from the list
                    int index = imageUploadList.indexOf(imageUpload);
                    Log.d("got index","got index new image model "+index+"  image upload "+imageUpload.getImageId());

                    if (index > -1) {
                        imageUploadList.remove(index);
                        // notifyItemRemoved updates only this row, unlike the full refresh in
                        // deleteLocalImage.
                        imageUploadAdapter.notifyItemRemoved(index);
                        Log.d("got index","got index new messageChat model "+index);
                    }

                    // When exactly one entry is left after the removal, the adapter's uploaded
                    // flag is cleared. For example, two entries before the delete leave a size of
                    // one and trigger this.
                    if(imageUploadList.size() == 1){
                        imageUploadAdapter.setImageUploaded(false);
                    }

                    //manage layout of image upload class
                    ImageUpload.manageImageUpload(imageUploadList,imageUploadAdapter);

                    Log.d("ad id","Ad delete Id "+deleteId);

                } catch (UnsupportedEncodingException | NumberFormatException e) {
                    Log.d("unsupported","unsupported exception "+e.getMessage());
                }
            }

            @Override
            public void onFailure(int status_code, Header[] headerArray, byte[] response_byte, Throwable error) {
                // On failure the entry stays in the list and only the controls are restored.
                Log.d("get ","get image path status_code register "+status_code+"   "+error.getMessage());

                //hide and show loading bar
                viewHolderNonAddButton.getImageUploadBar().setVisibility(View.GONE);
                viewHolderNonAddButton.getCancelButton().setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);
                Log.d("get ","get image path status_code register pos: "+pos+" len: "+len);
            }
        });

    }

}
