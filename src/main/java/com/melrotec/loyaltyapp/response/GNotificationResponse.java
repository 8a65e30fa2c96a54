/*
 * Envelope whose Data is the list of messages. The setters for type and time let the app add date
 * header items of its own into the same list.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GNotificationResponse extends GBaseResponseBean<List<GNotificationResponse.GNotification>> {

    public static class GNotification {

        private String mid;
        /**
         * GUtils.createNotificationList sets this to GConstants.TYPE_DATE on the header items it
         * inserts.
         */
        private String mtype;
        private String message;
        private String card;
        private String admincard;
        /**
         * GUtils.createNotificationList parses this as yyyy-MM-dd to group messages by day.
         */
        private String createdat;

        public String getMid() {
            return mid;
        }

        public String getMtype() {
            return mtype;
        }

        public void setMtype(String mtype) {
            this.mtype = mtype;
        }

        public String getMessage() {
            return message;
        }

        public String getCard() {
            return card;
        }

        public String getAdminCard() {
            return admincard;
        }

        public String getCreatedAt() {
            return createdat;
        }

        public void setCreatedAt(String createdat) {
            this.createdat = createdat;
        }
    }
}
