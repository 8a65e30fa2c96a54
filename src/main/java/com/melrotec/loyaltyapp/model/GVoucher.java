/*
 * Data holder for one voucher, filled from JSON by Gson and read through plain getters and
 * setters. Every field except applicableCountry is a String, so amounts and dates arrive unparsed
 * and callers must convert them. The country rates are the only annotated field, which matters
 * when Gson is built to honour @Expose.
 */
package com.melrotec.loyaltyapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GVoucher {

    /**
     * Unannotated fields map to JSON keys spelled exactly like the field names, all lower case,
     * under Gson's default naming.
     */
    private String voucherid;
    private String validfrom;
    private String validto;
    private String message;
    private String imageurl;
    private String voucherimageurl;
    private String availableamount;
    private String redemptiondate;

    private String redeemedamount;
    @SerializedName("ApplicableCountry")
    @Expose
    private ArrayList<GVoucherRate> applicableCountry;

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getRedeemedamount() {
        return redeemedamount;
    }

    public void setRedeemedamount(String redeemedamount) {
        this.redeemedamount = redeemedamount;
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

    /**
     * The accessor spelling differs from the field name; Gson reads the field directly, so
     * renaming these methods does not change the JSON mapping.
     */
    public ArrayList<GVoucherRate> getApplicablecountry() {
        return applicableCountry;
    }

    public void setApplicablecountry(ArrayList<GVoucherRate> applicablecountry) {
        this.applicableCountry = applicablecountry;
    }

    public String getVoucherid() {
        return voucherid;
    }

    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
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

    public String getVoucherimageurl() {
        return voucherimageurl;
    }

    public void setVoucherimageurl(String voucherimageurl) {
        this.voucherimageurl = voucherimageurl;
    }
}
