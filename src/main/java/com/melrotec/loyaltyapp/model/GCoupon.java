/*
 * Plain data holder for one coupon, with a getter and setter for each field and no logic or
 * validation. Dates and amounts are stored as raw strings, so any parsing or comparison is left to
 * the caller.
 */
package com.melrotec.loyaltyapp.model;

public class GCoupon {

    /**
     * Without naming annotations, a reflective mapper such as Gson matches these exact lower-case
     * names to JSON keys.
     */
    private String couponid;
    private String validfrom;
    private String validto;
    private String message;
    private String couponimageurl;
    private String availableamount;
    private String redemptiondate;
    /**
     * A single GVoucherRate here, whereas GVoucher keeps a list of them behind an accessor with
     * the same name.
     */
    private GVoucherRate applicablecountry;

    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public String getValidfrom() {
        return validfrom;
    }

    public void setValidfrom(String validfrom) {
        this.validfrom = validfrom;
    }

    public String getValidto() {
        return validto;
    }

    public void setValidto(String validto) {
        this.validto = validto;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCouponimageurl() {
        return couponimageurl;
    }

    public void setCouponimageurl(String couponimageurl) {
        this.couponimageurl = couponimageurl;
    }

    public String getAvailableamount() {
        return availableamount;
    }

    public void setAvailableamount(String availableamount) {
        this.availableamount = availableamount;
    }

    public String getRedemptiondate() {
        return redemptiondate;
    }

    public void setRedemptiondate(String redemptiondate) {
        this.redemptiondate = redemptiondate;
    }

    public GVoucherRate getApplicablecountry() {
        return applicablecountry;
    }

    public void setApplicablecountry(GVoucherRate applicablecountry) {
        this.applicablecountry = applicablecountry;
    }
}
