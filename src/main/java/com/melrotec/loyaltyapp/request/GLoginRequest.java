/*
 * Request body holding the sign-in values (mobile number, e-mail, Facebook id and password) plus
 * the device details: device id, OS version, carrier and model. GRegisterRequest extends it.
 */
package com.melrotec.loyaltyapp.request;

public class GLoginRequest extends GBaseRequestBean {

    private String mobileno;
    private String password;
    private String emailid;
    private String fbid;
    private String deviceid;
    private String osversion;
    private String carrier;
    private String model;

    /**
     * Only the e-mail and mobile number can be read back; the password and device fields can only
     * be set.
     */
    public String getEmailid() {
        return emailid;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
