package com.melrotec.loyaltyapp.model;

public class StoreName {

    /**
     * The mixed-case name countRy is kept as it stands. Neither field has accessors.
     */
    private String countRy;

    private String countryId;

    /**
     * No args constructor for use in serialization
     *
     */
    public StoreName() {
    }

}
