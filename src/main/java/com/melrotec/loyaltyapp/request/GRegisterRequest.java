/*
 * Every field added here is a String, so the whole body still serializes when it is put in an
 * Intent extra. Each value is written under its own lower-case field name, e.g.
 * countryofresidenceid.
 */
package com.melrotec.loyaltyapp.request;

/**
 * The sign-in fields of GLoginRequest and the new member's details.
 */
public class GRegisterRequest extends GLoginRequest {

    private String title;
    private String fname;
    private String lname;
    private String birthdate;
    private String countryofresidenceid;
    private String nationalityid;
    private String referrecode;
    private String fbcustomerpicurl;
    private String systemid;
    /**
     * devicetype is declared here, because GLoginRequest has device id, OS version, carrier and
     * model but no device type.
     */
    private String devicetype;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The first name is the only new field that can be read back.
     */
    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setCountryofresidenceid(String countryofresidenceid) {
        this.countryofresidenceid = countryofresidenceid;
    }

    public void setNationalityid(String nationalityid) {
        this.nationalityid = nationalityid;
    }

    public void setReferrecode(String referrecode) {
        this.referrecode = referrecode;
    }

    public void setFbcustomerpicurl(String fbcustomerpicurl) {
        this.fbcustomerpicurl = fbcustomerpicurl;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
}
