/*
 * Request body naming two cards, an admin card and a member card, with a status string and the
 * session id; status is a plain String with no check here.
 */
package com.melrotec.loyaltyapp.request;

public class GUpdateMemberStatusRequest extends GBaseRequestBean {

    private String uniquesessionid;
    private String admincardnumber;
    private String membercardnumber;
    private String status;

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setAdmincardnumber(String admincardnumber) {
        this.admincardnumber = admincardnumber;
    }

    public void setMembercardnumber(String membercardnumber) {
        this.membercardnumber = membercardnumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
