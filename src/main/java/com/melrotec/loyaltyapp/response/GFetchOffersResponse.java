/*
 * Envelope whose Data is a list of offer messages, each with an id, a text, a link and a geofence
 * flag.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GFetchOffersResponse extends GBaseResponseBean<List<GFetchOffersResponse.GOffers>> {

    public static class GOffers {

        private String messageid;
        private String message;
        private String messageurl;
        /**
         * False when the answer leaves the key out, since a primitive boolean cannot be null.
         */
        private boolean geoflag;

        public String getMessageid() {
            return messageid;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageURL() {
            return messageurl;
        }

        public boolean isGeoflag() {
            return geoflag;
        }
    }
}
