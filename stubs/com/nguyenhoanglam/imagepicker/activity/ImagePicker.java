// Stand-in for the image picker library's ImagePicker builder: start(requestCode) opens
// ImagePickerActivity for result, in single or multi choice mode up to the limit. This stand-in has
// no camera or folder browsing: showCamera and imageDirectory are accepted and ignored, and folderMode
// only chooses which title the picker shows.
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    static final String EXTRA_MULTI = "imagepicker.multi";
    static final String EXTRA_LIMIT = "imagepicker.limit";
    static final String EXTRA_TITLE = "imagepicker.title";

    private final Activity activity;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;
    private boolean multi;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Activity activity) { this.activity = activity; }

    public static ImagePicker create(Activity activity) { return new ImagePicker(activity); }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker folderTitle(String title) {
        folderTitle = title;
        return this;
    }

    public ImagePicker imageTitle(String title) {
        imageTitle = title;
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) { return this; }

    public ImagePicker imageDirectory(String directory) { return this; }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra(EXTRA_MULTI, multi)
                .putExtra(EXTRA_LIMIT, multi ? limit : 1)
                .putExtra(EXTRA_TITLE, folderMode && folderTitle != null ? folderTitle : imageTitle);
        activity.startActivityForResult(intent, requestCode);
    }
}
