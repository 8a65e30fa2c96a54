package com.melrotec.loyaltyapp.model;

/**
 * The amount of a voucher or coupon in one country.
 */
public class GVoucherRate {

    private String countryid;
    private String amount;

    public String getCountryId() {
        return countryid;
    }

    public String getAmount() {
        return amount;
    }
}
