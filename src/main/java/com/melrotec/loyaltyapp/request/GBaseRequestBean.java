package com.melrotec.loyaltyapp.request;

import java.io.Serializable;

/**
 * Request bodies are this class or a subclass, turned into JSON by Gson. Every JSON key is the
 * accessor name without set/get, in lower case (setCardnumber gives "cardnumber").
 * Serializable because GRegisterRequest travels between screens as an Intent extra.
 */
public class GBaseRequestBean implements Serializable {

    private String brand;
    private String source;
    private String language;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
