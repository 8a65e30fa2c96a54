/*
 * Holds the base brand, source and language plus the device id and device type.
 */
package com.melrotec.loyaltyapp.model;

import com.melrotec.loyaltyapp.request.GBaseRequestBean;

/**
 * The body of profile/CreateGuestProfile.
 */
public class GGuestUserData extends GBaseRequestBean {

    private String deviceid;
    private String devicetype;

    /**
     * setDeviceID fills the lower-case field deviceid.
     */
    public void setDeviceID(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDeviceType(String devicetype) {
        this.devicetype = devicetype;
    }
}
