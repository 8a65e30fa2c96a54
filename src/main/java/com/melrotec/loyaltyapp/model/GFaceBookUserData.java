package com.melrotec.loyaltyapp.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The Facebook profile ("me" request) as Gson reads it. Serializable because it is passed to the
 * register screen as an Intent extra.
 */
public class GFaceBookUserData implements Serializable {

    private String id;
    private String name;
    @SerializedName("last_name")
    private String lastName;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
