package com.melrotec.loyaltyapp.response;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer: {"StatusCode": 10000 | 20000 | 30000, "Status": text, "Data": ...}.
 * A subclass fixes the type of Data; the keys inside Data (and any other key of a subclass) are
 * its accessor names without get/set/is, in lower case (getCardnumber gives "cardnumber").
 */
public class GBaseResponseBean<T> {

    @SerializedName("StatusCode")
    private int statusCode;
    @SerializedName("Status")
    private String status;
    @SerializedName("Data")
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
