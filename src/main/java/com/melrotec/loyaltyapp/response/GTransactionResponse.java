/*
 * Envelope whose Data is a list of invoices, each nesting its bought lines under transactions. All
 * amounts, counts and points are strings.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GTransactionResponse extends GBaseResponseBean<List<GTransactionResponse.GTransactionData>> {

    public static class GTransactionData {

        private String invoicenumber;
        private String date;
        private String totalamount;
        /**
         * The key is spelt totaliteam, so the field name must keep that spelling for Gson to fill
         * it.
         */
        private String totaliteam;
        private String pointearned;
        private List<Transaction> transactions;

        public String getInvoicenumber() {
            return invoicenumber;
        }

        public String getDate() {
            return date;
        }

        public String getTotalamount() {
            return totalamount;
        }

        public String getTotaliteam() {
            return totaliteam;
        }

        public String getPointearned() {
            return pointearned;
        }

        /**
         * The only setter, so pointearned is the one invoice value the app can rewrite after
         * reading.
         */
        public void setPointearned(String pointearned) {
            this.pointearned = pointearned;
        }

        public List<Transaction> getTransactions() {
            return transactions;
        }

        public static class Transaction {

            private String lineno;
            private String name;
            private String quantity;
            /**
             * The key prize is matched by this field name.
             */
            private String prize;

            public String getLineno() {
                return lineno;
            }

            public String getName() {
                return name;
            }

            public String getQuantity() {
                return quantity;
            }

            public String getPrize() {
                return prize;
            }
        }
    }
}
