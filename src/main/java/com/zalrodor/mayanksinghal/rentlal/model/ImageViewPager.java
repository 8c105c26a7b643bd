/*
 * Serializable payload for the image pager screen: a list of image names plus the index to open
 * at. ViewPagerOwnerAdapter fills imageList and currentPosition through setters and passes the
 * object in a Bundle.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import java.io.Serializable;
import java.util.List;

public class ImageViewPager implements Serializable{

    private Integer currentPosition;
    private List<String> imageList;
    /**
     * imagePathList and showImageContainerList stay null unless set, because neither constructor
     * fills them.
     */
    private List<String> imagePathList;
    private List<ShowImageContainer> showImageContainerList;


    public ImageViewPager() {
    }

    /**
     * Sets only the position and the name list, storing the caller's list by reference.
     */
    public ImageViewPager(Integer currentPosition, List<String> imageList) {
        this.currentPosition = currentPosition;
        this.imageList = imageList;
    }

    public void setCurrentPosition(Integer currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public Integer getCurrentPosition() {
        return currentPosition;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<String> getImagePathList() {
        return imagePathList;
    }

    public void setImagePathList(List<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    public List<ShowImageContainer> getShowImageContainerList() {
        return showImageContainerList;
    }

    public void setShowImageContainerList(List<ShowImageContainer> showImageContainerList) {
        this.showImageContainerList = showImageContainerList;
    }
}
