/*
 * Serializable data holder for one ad: its text, price, coordinates, image names and ids,
 * timestamps, contact number, and several view-state flags and distances. Each member is a plain
 * field with a getter and setter and no logic, so values are stored and returned unchanged. Boxed
 * fields start null unless they are initialized here, the lists start empty, and isNew starts
 * true.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ad implements Serializable{

    /**
     * Title and Description are capitalized field names; they are reached through
     * getTitle/setTitle and getDescription/setDescription.
     */
    private String Title;
    private Integer id;
    private Integer type;
    private String Description;
    private Float price;
    private String location;
    /**
     * The list fields start as empty ArrayLists, so their getters return non-null until a setter
     * passes null; setters replace the list reference rather than copying into it.
     */
    private List<String> imageNameList = new ArrayList<>();
    private Integer isCreate;
    private Double lat;
    private Double lng;
    private Integer isComplete;

    private List<Integer> adImageId = new ArrayList<>();
    private String imageName;
    private String createdAt;
    private String updatedAt;
    private List<String> adImageName = new ArrayList<>();
    /**
     * Starts true and is exposed through two accessor pairs, getIsNew/setIsNew and getNew/setNew,
     * which read and write this same field.
     */
    private Boolean isNew=true;
    /**
     * A primitive long, so it reads 0 until set, unlike the boxed id, which reads null.
     */
    private long registrationId;
    private String phoneNo;
    /**
     * Reached through getLocationCont/setLocationCont rather than through accessors named after
     * the field; it is null until set.
     */
    private CurrentLocation currentLocation;


    /**
     * Both flags start false, so getters on a fresh ad never return null for them.
     */
    private Boolean seen=false;
    private Boolean noMoreData=false;

    /**
     * The text and numeric ranges are stored independently, and nothing here keeps them in step.
     */
    private String rangeString;
    private Integer range;

    /**
     * Three primitive doubles that read 0.0 until set; nothing in this class computes them.
     */
    private double distanceCommonLocation;
    private double distanceFromSearchedLocation;
    private double distanceFromCurrentLocation;

    /**
     * Starts empty; each entry pairs a string with an integer, and the setter swaps in the
     * caller's list.
     */
    private List<Pair<String,Integer>> dataPair=new ArrayList<>();

    public long getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(long registrationId) {
        this.registrationId = registrationId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public List<String> getImageNameList() {
        return imageNameList;
    }

    public void setImageNameList(List<String> imageNameList) {
        this.imageNameList = imageNameList;
    }

    public Integer getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Integer isComplete) {
        this.isComplete = isComplete;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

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

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public List<Integer> getAdImageId() {
        return adImageId;
    }

    public void setAdImageId(List<Integer> adImageId) {
        this.adImageId = adImageId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(Integer isCreate) {
        this.isCreate = isCreate;
    }

    public List<String> getAdImageName() {
        return adImageName;
    }

    public void setAdImageName(List<String> adImageName) {
        this.adImageName = adImageName;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean aNew) {
        isNew = aNew;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Pair<String, Integer>> getDataPair() {
        return dataPair;
    }

    public void setDataPair(List<Pair<String, Integer>> dataPair) {
        this.dataPair = dataPair;
    }

    public Integer getRange() {
        return range;
    }

    public void setRange(Integer range) {
        this.range = range;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public String getRangeString() {
        return rangeString;
    }

    public void setRangeString(String rangeString) {
        this.rangeString = rangeString;
    }

    public Boolean getNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(Boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public double getDistanceFromSearchedLocation() {
        return distanceFromSearchedLocation;
    }

    public void setDistanceFromSearchedLocation(double distanceFromSearchedLocation) {
        this.distanceFromSearchedLocation = distanceFromSearchedLocation;
    }

    public double getDistanceFromCurrentLocation() {
        return distanceFromCurrentLocation;
    }

    public void setDistanceFromCurrentLocation(double distanceFromCurrentLocation) {
        this.distanceFromCurrentLocation = distanceFromCurrentLocation;
    }

    /**
     * onSearch is declared below, but field initializers run before any constructor finishes, so a
     * fresh ad returns false here.
     */
    public Boolean getOnSearch() {
        return onSearch;
    }

    public void setOnSearch(Boolean onSearch) {
        this.onSearch = onSearch;
    }

    private Boolean onSearch=false;

    public double getDistanceCommonLocation() {
        return distanceCommonLocation;
    }

    public void setDistanceCommonLocation(double distanceCommonLocation) {
        this.distanceCommonLocation = distanceCommonLocation;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }


    /**
     * Reads the same isNew field as getIsNew.
     */
    public Boolean getNew() {
        return isNew;
    }

    public void setNew(Boolean aNew) {
        isNew = aNew;
    }

    /**
     * Returns the currentLocation field, which is separate from the location string.
     */
    public CurrentLocation getLocationCont() {
        return currentLocation;
    }

    public void setLocationCont(CurrentLocation currentLocation) {
        this.currentLocation = currentLocation;
    }
}
