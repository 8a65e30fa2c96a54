/*
 * Holds the fields of one new shopping-list item and has setters only. Unlike the request beans,
 * it does not extend GBaseRequestBean, so it has its own language field and no brand or source.
 */
package com.melrotec.loyaltyapp.model;

/**
 * The body of shopping/createitem: one new item of the list wid.
 */
public class GShoppingListDetailData {

    private int wid;
    private String title;
    /**
     * quantity, unit and completed are Integer, so they stay null when unset, while wid and status
     * start at 0 and false.
     */
    private Integer quantity;
    private Integer unit;
    private Integer completed;
    private boolean status;
    private String countryid;
    private String language;

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setCountryId(String countryid) {
        this.countryid = countryid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
