/*
 * Forgot-password answer. Data is left untyped, and the user's existence flag, card number, email
 * and name are read as keys beside StatusCode and Status rather than inside Data.
 */
package com.melrotec.loyaltyapp.response;

public class GForgotPasswordResponse extends GBaseResponseBean<Object> {

    private boolean isuserexist;
    private String cardnumber;
    private String emailid;
    private String name;

    public boolean getIsUserExist() {
        return isuserexist;
    }

    public String getCardnumber() {
        return cardnumber;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getName() {
        return name;
    }
}
