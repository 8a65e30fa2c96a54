package com.melrotec.loyaltyapp.request;

/**
 * The card number and session of GFetchProfileRequest.
 */
public class GVoucherRequestBean extends GFetchProfileRequest {
}
