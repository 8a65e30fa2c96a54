/*
 * Request body carrying a card number, a store and a store name on top of the base brand, source
 * and language fields.
 */
package com.melrotec.loyaltyapp.request;

public class GFetchMyOffersRequest extends GBaseRequestBean {

    private String cardnumber;
    private String store;
    private String storename;

    /**
     * The camel-case setter still writes the lower-case field cardnumber.
     */
    public void setCardNumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    /**
     * Store and store name can be read back as well as set.
     */
    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStoreName() {
        return storename;
    }

    public void setStoreName(String storename) {
        this.storename = storename;
    }
}
