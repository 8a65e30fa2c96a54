/*
 * Envelope whose Data is a list of warranty lines, one per invoice line item. Every value,
 * including the dates and the amount, is kept as a string.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GMyWarrantyResponse extends GBaseResponseBean<List<GMyWarrantyResponse.GMyWarrantyData>> {

    public static class GMyWarrantyData {

        private String invoiceid;
        /**
         * Dates arrive as plain text in whatever format the server sends, so they need parsing
         * with a matching pattern before use.
         */
        private String invoicedate;
        private String lineno;
        private String itemcode;
        private String itemname;
        private String itemserialnumber;
        /**
         * Text, not a number: parse it before any arithmetic.
         */
        private String amount;
        private String warrantyexpirydate;
        private String warrantyimageurl;

        public String getInvoiceid() {
            return invoiceid;
        }

        public String getInvoicedate() {
            return invoicedate;
        }

        public String getLineno() {
            return lineno;
        }

        public String getItemcode() {
            return itemcode;
        }

        public String getItemname() {
            return itemname;
        }

        public String getItemserialnumber() {
            return itemserialnumber;
        }

        public String getAmount() {
            return amount;
        }

        public String getWarrantyexpirydate() {
            return warrantyexpirydate;
        }

        public String getWarrantyimageurl() {
            return warrantyimageurl;
        }
    }
}
