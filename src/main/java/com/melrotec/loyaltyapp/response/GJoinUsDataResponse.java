/*
 * Envelope whose Data is one object holding the join-us text under the key content.
 */
package com.melrotec.loyaltyapp.response;

public class GJoinUsDataResponse extends GBaseResponseBean<GJoinUsDataResponse.GJoinUsData> {

    public static class GJoinUsData {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
