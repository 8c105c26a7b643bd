/*
 * Serializable, so the verify screen can receive it as its "Registration" extra; Gson also maps it
 * by field name to and from the JSON stored under LOGIN_USER. verified, createdAt and updatedAt
 * can be set but have no getters, so only serialization reads them.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import java.io.Serializable;

/**
 * A user's registration as the API knows it. Gson posts it as receive_data, so the field names
 * are the ones the API reads.
 */
public class Registration implements Serializable {

    /**
     * A primitive long, so it reads as 0 until it is set or parsed, never null.
     */
    private long id;
    private String phoneNo;
    private String password;
    private String otp;
    private String senderId;
    private String verified;
    private String createdAt;
    private String updatedAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
