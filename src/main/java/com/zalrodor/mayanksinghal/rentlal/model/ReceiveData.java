/*
 * Plain holder of query parameters: coordinates, a range with an optional start, a result limit, a
 * starting id and a string of excluded ids. It has no logic and does not implement Serializable.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

public class ReceiveData {

    private Double lat;
    private Double lng;
    private Integer range;
    /**
     * A primitive long, so it reads 0 until set, while lat, lng and range read null.
     */
    private long fromId;

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getRange() {
        return range;
    }

    public void setRange(Integer range) {
        this.range = range;
    }

    /**
     * Declared mid-class but initialized on construction, so a fresh instance reports a limit of
     * 10.
     */
    private Integer limit=10;

    /**
     * Starts false, and startRange stays null until it is set.
     */
    private Boolean withRange=false;
    private Integer startRange;
    private String excludedIdString;

    public Boolean getWithRange() {
        return withRange;
    }

    public void setWithRange(Boolean withRange) {
        this.withRange = withRange;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public Integer getStartRange() {
        return startRange;
    }

    public void setStartRange(Integer startRange) {
        this.startRange = startRange;
    }

    public String getExcludedIdString() {
        return excludedIdString;
    }

    public void setExcludedIdString(String excludedIdString) {
        this.excludedIdString = excludedIdString;
    }
}
