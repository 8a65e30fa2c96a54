/*
 * Request body with one country id besides the base fields.
 */
package com.melrotec.loyaltyapp.request;

public class GStoreRequest extends GBaseRequestBean {

    private String countryid;

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }
}
