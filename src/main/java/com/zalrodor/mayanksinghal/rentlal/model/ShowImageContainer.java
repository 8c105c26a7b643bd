/*
 * Serializable pair of an image path and a flag for its source. fromServer starts true, so a new
 * instance counts as server-sourced until it is set to false.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import java.io.Serializable;

public class ShowImageContainer implements Serializable{
    private String imagePath;
    private Boolean fromServer=true;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Boolean getFromServer() {
        return fromServer;
    }

    public void setFromServer(Boolean fromServer) {
        this.fromServer = fromServer;
    }
}
