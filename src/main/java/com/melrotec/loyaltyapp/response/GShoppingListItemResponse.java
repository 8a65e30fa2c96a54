/*
 * Envelope whose Data is the items of one shopping list. wid and language are extra top-level keys
 * that are only set here, never read. Gson leaves out null fields by default, so these keys appear
 * in written JSON only once they are set.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

/**
 * Also the request body of the item calls (Data, wid, language): Gson writes the envelope keys too.
 */
public class GShoppingListItemResponse extends GBaseResponseBean<List<GShoppingListItemResponse.GShoppingListItem>> {

    /**
     * An Integer, so an unset id stays null and is left out of the written JSON.
     */
    private Integer wid;
    private String language;

    public void setWid(Integer wid) {
        this.wid = wid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Not static: the transaction screen makes new items with response.new GShoppingListItem().
     */
    public class GShoppingListItem {

        /**
         * No setter: items the app makes itself keep a null id.
         */
        private String id;
        private String title;
        private String quantity;
        private String unit;
        /**
         * An int flag that is 0 when the key is absent.
         */
        private int completed;
        /**
         * Write-only here: it is set on items the app sends.
         */
        private String status;
        private String createdat;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getCompleted() {
            return completed;
        }

        public void setCompleted(int completed) {
            this.completed = completed;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreatedAt() {
            return createdat;
        }
    }
}
