/*
 * Request body that pairs a card number and session id with a password value, alongside the base
 * brand, source and language.
 */
package com.melrotec.loyaltyapp.request;

public class GResetPasswordRequest extends GBaseRequestBean {

    private String cardnumber;
    private String uniquesessionid;
    private String password;

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
