/*
 * Callback contract delivering a compressed image's path and signalling progress.
 */
package com.zalrodor.mayanksinghal.rentlal.pre;

public interface GetCompressedImage {
    void getImagePath(String imagePath);
    void onProgress();
}
