/*
 * Request body linking an image URL to one line of an invoice, given by invoiceid and lineno, for
 * the member named by card number and session id.
 */
package com.melrotec.loyaltyapp.request;

public class GUpdateWarrantyImageRequest extends GBaseRequestBean {

    private String cardnumber;
    private String uniquesessionid;
    private String invoiceid;
    private String lineno;
    private String imageurl;

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    /**
     * The line number is text, not an int.
     */
    public void setLineno(String lineno) {
        this.lineno = lineno;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
