/*
 * Envelope whose Data is one object holding the FAQ text under the key content.
 */
package com.melrotec.loyaltyapp.response;

public class GFAQResponse extends GBaseResponseBean<GFAQResponse.GFAQ> {

    public static class GFAQ {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
