/*
 * Envelope whose Data is one object with three terms texts, under the keys general, group and
 * warranty.
 */
package com.melrotec.loyaltyapp.response;

public class GTermsResponse extends GBaseResponseBean<GTermsResponse.GTerms> {

    public static class GTerms {

        private String general;
        private String group;
        private String warranty;

        public String getGeneral() {
            return general;
        }

        public String getGroup() {
            return group;
        }

        public String getWarranty() {
            return warranty;
        }
    }
}
