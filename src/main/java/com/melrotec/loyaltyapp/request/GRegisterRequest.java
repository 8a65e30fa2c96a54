package com.melrotec.loyaltyapp.request;

public class GRegisterRequest extends GBaseRequestBean {

    private String title;
    private String fname;
    private String lname;
    private String emailid;
    private String mobileno;
    private String password;
    private String birthdate;
    private String countryofresidenceid;
    private String nationalityid;
    private String referrecode;
    private String fbid;
    private String fbcustomerpicurl;
    private String systemid;
    private String deviceid;
    private String devicetype;
    private String osversion;
    private String carrier;
    private String model;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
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

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public void setFbcustomerpicurl(String fbcustomerpicurl) {
        this.fbcustomerpicurl = fbcustomerpicurl;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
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
