package com.melrotec.loyaltyapp.request;

public class GValidateProfileRequest extends GBaseRequestBean {

    private String mobileno;
    private String emailid;

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }
}
