/*
 * Request body naming a member by card number and session id; GMyTransactionRequest and
 * GVoucherRequestBean reuse it unchanged.
 */
package com.melrotec.loyaltyapp.request;

public class GFetchProfileRequest extends GBaseRequestBean {

    private String cardnumber;
    private String uniquesessionid;

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }
}
