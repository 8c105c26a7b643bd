/*
 * Holds the state of one slot in an image-upload list, either a real image or the trailing add
 * button, and keeps that button in place. manageImageUpload edits the caller's list and reports to
 * the adapter the single insertion or removal it makes, so the list and the adapter stay in step.
 * The cap numUploadImage is a public, mutable static shared by every caller.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import android.util.Log;

import com.zalrodor.mayanksinghal.rentlal.adapter.ImageUploadAdapter;

import java.util.List;

public class ImageUpload {

    /**
     * Changing this value changes the limit for every list handled by manageImageUpload.
     */
    public static int numUploadImage=5;
    private String imagePath;
    /**
     * The status flags all start false, so a bare instance is neither new, in progress, failed nor
     * completed.
     */
    private Boolean isNew=false;
    private Boolean isInProgress=false;
    private Boolean isAddButton=false;
    private String simpleText;
    private Boolean isFailed=false;
    private Boolean isCompleted=false;

    private Integer imageId;
    private String imageName;
    /**
     * Unlike the other flags it has no initializer, so it reads null until set.
     */
    private Boolean isOldImage;

    /**
     * Starts true, while fromServer starts false.
     */
    private Boolean showNonImageButton=true;
    private Boolean fromServer=false;

    public ImageUpload() {

    }

    /**
     * Builds an add-button slot when passed true; the other fields keep their defaults.
     */
    public ImageUpload(Boolean isAddButton) {
        this.isAddButton=isAddButton;
    }

    /**
     * Keeps a single add button at the end of the list. It is removed when the list is full and
     * added when the last item is an image and fewer than numUploadImage images are listed. The
     * list must not be empty.
     */
    public static void manageImageUpload(List<ImageUpload> imageUploadList,ImageUploadAdapter imageUploadAdapter)
    {
        Log.d("image ","image upload size "+imageUploadList.size());
        // With the default cap of 5, a full list holds 5 images plus the button, so the total is
        // 6.
        int total_image_upload_size=numUploadImage+1;
        // Counts the slots left: a size of 6 gives 0, and a size of 3 gives 3.
        int currentImageUploadSize=total_image_upload_size-imageUploadList.size();
        if(currentImageUploadSize==0)
        {
            // At exactly 6 entries, the entry at index 5 is removed whatever it is, and the
            // adapter is told about that same index.
            int index=total_image_upload_size-1;
            Log.d("image","all image size 0");
            imageUploadList.remove(index);

            imageUploadAdapter.notifyItemRemoved(index);

        }else {
            Log.d("image","all image size 0 not");
            int index=imageUploadList.size()-1;
            ImageUpload imageUpload=imageUploadList.get(index);
            // With 4 images the list grows to 4 images plus a button; with exactly 5 entries
            // nothing is added, whatever the last entry is.
            if(imageUpload.getIsAddButton() || imageUploadList.size()==numUploadImage)
            {
                Log.d("image","is button add");
            }
            else {
                // index+1 is the end of the list; for 3 images the button goes in at index 3, and
                // notifying that position keeps the adapter in step.
                imageUploadList.add(index+1,new ImageUpload(true));
                imageUploadAdapter.notifyItemInserted(index+1);
                Log.d("image","is button add not");
            }


        }

    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean aNew) {
        isNew = aNew;
    }

    public Boolean getIsInProgress() {
        return isInProgress;
    }

    public void setIsInProgress(Boolean inProgress) {
        isInProgress = inProgress;
    }

    public Boolean getIsAddButton() {
        return isAddButton;
    }

    public void setIsAddButton(Boolean addButton) {
        isAddButton = addButton;
    }

    public String getSimpleText() {
        return simpleText;
    }

    public void setSimpleText(String simpleText) {
        this.simpleText = simpleText;
    }

    public Boolean getIsFailed() {
        return isFailed;
    }

    public void setIsFailed(Boolean failed) {
        isFailed = failed;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean completed) {
        isCompleted = completed;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public Boolean getIsOldImage() {
        return isOldImage;
    }

    public void setIsOldImage(Boolean oldImage) {
        isOldImage = oldImage;
    }


    public Boolean getShowNonImageButton() {
        return showNonImageButton;
    }

    public void setShowNonImageButton(Boolean showNonImageButton) {
        this.showNonImageButton = showNonImageButton;
    }

    public Boolean getFromServer() {
        return fromServer;
    }

    public void setFromServer(Boolean fromServer) {
        this.fromServer = fromServer;
    }
}
