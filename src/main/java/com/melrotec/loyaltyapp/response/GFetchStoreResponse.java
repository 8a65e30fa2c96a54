/*
 * Envelope whose Data is the list of stores, each with its position and geofence radius. These are
 * kept as strings, so any numeric use must parse them first.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GFetchStoreResponse extends GBaseResponseBean<List<GFetchStoreResponse.GFetchStore>> {

    /**
     * distance, headername, locationavailable and lastnotificationtime are the app's own: the
     * stores list fills distance, and the geofence checks keep lastnotificationtime in the copy of
     * this answer saved in the preferences.
     */
    public static class GFetchStore {

        private String id;
        private String storename;
        private String countryid;
        private String countryname;
        private String latitude;
        private String longitude;
        /**
         * The radius is text, like the coordinates.
         */
        private String geofenceradius;
        /**
         * A Double, so it stays null until set; sorting or showing it before setDistance runs must
         * allow for null.
         */
        private Double distance;
        private String headername;
        /**
         * Primitive: false when the key is absent.
         */
        private boolean locationavailable;
        /**
         * Zero until set, since a primitive long cannot be null.
         */
        private long lastnotificationtime;

        public String getId() {
            return id;
        }

        public String getStorename() {
            return storename;
        }

        public String getCountryid() {
            return countryid;
        }

        public String getCountryname() {
            return countryname;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getGeofenceradius() {
            return geofenceradius;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public String getHeaderName() {
            return headername;
        }

        public boolean isLocationAvailable() {
            return locationavailable;
        }

        public long getLastNotificationTime() {
            return lastnotificationtime;
        }

        /**
         * Changes only this object; the time lasts only if the object is serialized again
         * afterwards.
         */
        public void setLastNotificationTime(long lastnotificationtime) {
            this.lastnotificationtime = lastnotificationtime;
        }
    }
}
