/*
 * Answer whose only value is isuserexist, a top-level key beside StatusCode; it is false when
 * missing.
 */
package com.melrotec.loyaltyapp.response;

public class GValidateProfileResponse extends GBaseResponseBean<Object> {

    private boolean isuserexist;

    public boolean getIsUserExist() {
        return isuserexist;
    }
}
