/*
 * Request body carrying an e-mail, a mobile number and a password for the member named by card
 * number and session id.
 */
package com.melrotec.loyaltyapp.request;

public class GUpdateEmailMobileRequest extends GBaseRequestBean {

    private String cardnumber;
    private String uniquesessionid;
    private String emailid;
    private String mobileno;
    private String password;

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    /**
     * Only the mobile number can be read back from this body.
     */
    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
