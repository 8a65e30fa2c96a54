package com.melrotec.loyaltyapp.request;

/**
 * The mobile number and e-mail of GForgotPasswordRequest.
 */
public class GValidateProfileRequest extends GForgotPasswordRequest {
}
