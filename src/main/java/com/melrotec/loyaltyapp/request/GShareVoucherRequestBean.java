/*
 * Request body naming a voucher by voucherid and two cards, cardfrom and cardto, together with a
 * session id. Each setter fills the field of the same lower-case name.
 */
package com.melrotec.loyaltyapp.request;

public class GShareVoucherRequestBean extends GBaseRequestBean {

    private String uniquesessionid;
    private String cardfrom;
    private String cardto;
    private String voucherid;

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setCardfrom(String cardfrom) {
        this.cardfrom = cardfrom;
    }

    public void setCardto(String cardto) {
        this.cardto = cardto;
    }

    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
    }
}
