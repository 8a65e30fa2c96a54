/*
 * Request body pairing shopping list wid with the ids in shareids.
 */
package com.melrotec.loyaltyapp.request;

import java.util.List;

public class GShoppingShareRequest extends GBaseRequestBean {

    private int wid;
    private List<ShareId> shareids;

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setShareIds(List<ShareId> shareids) {
        this.shareids = shareids;
    }

    /**
     * ShareId is an inner, non-static class, so each one is created from a request instance, e.g.
     * request.new ShareId().
     */
    public class ShareId {

        private String shareid;

        public void setShareId(String shareid) {
            this.shareid = shareid;
        }
    }
}
