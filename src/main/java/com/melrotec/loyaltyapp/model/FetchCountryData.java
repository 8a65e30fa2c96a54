/*
 * Holds a nationality's id and name; with getters only, nothing here sets them.
 */
package com.melrotec.loyaltyapp.model;

/**
 * One nationality of profile/FetchNationality.
 */
public class FetchCountryData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
