/*
 * Envelope whose Data is one object with the about text and links to the website and to three
 * social pages.
 */
package com.melrotec.loyaltyapp.response;

public class GTellMeMoreResponse extends GBaseResponseBean<GTellMeMoreResponse.GTellMeMore> {

    public static class GTellMeMore {

        private String content;
        private String websiteurl;
        private String facebookurl;
        private String twitterurl;
        private String instagramurl;

        public String getContent() {
            return content;
        }

        /**
         * The getter names use camel case, but the keys stay the lower-case field names, such as
         * websiteurl.
         */
        public String getWebsiteUrl() {
            return websiteurl;
        }

        public String getFacebookUrl() {
            return facebookurl;
        }

        public String getTwitterUrl() {
            return twitterurl;
        }

        public String getInstagramUrl() {
            return instagramurl;
        }
    }
}
