/*
 * Response bean parameterized with GAppUpdate, whose two fields, the hasupdate flag and the url,
 * are read through getters only.
 */
package com.melrotec.loyaltyapp.response;

public class GAppUpdateResponse extends GBaseResponseBean<GAppUpdateResponse.GAppUpdate> {

    public static class GAppUpdate {

        private boolean hasupdate;
        private String url;

        public boolean isHasUpdate() {
            return hasupdate;
        }

        public String getUrl() {
            return url;
        }
    }
}
