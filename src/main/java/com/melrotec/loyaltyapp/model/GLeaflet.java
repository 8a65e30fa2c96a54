package com.melrotec.loyaltyapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable because the leaflet grid hands it to GLeafletActivity as an Intent extra.
 */
public class GLeaflet implements Serializable {

    private String covername;
    private String coverimage;
    private String description;
    private ArrayList<String> images;

    public String getCoverName() {
        return covername;
    }

    public String getCoverImage() {
        return coverimage;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
