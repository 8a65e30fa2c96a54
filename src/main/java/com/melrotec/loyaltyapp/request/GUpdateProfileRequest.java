/*
 * Request body for a full profile update: the member's card and session, contact and address
 * fields, personal details, referral and Facebook ids, a password and the device details. Every
 * field is a String, numberofchildren included, so every value goes out as text. It has setters
 * only and shares no fields with GLoginRequest or GRegisterRequest beyond the base ones, so values
 * held in those beans have to be set here one by one.
 */
package com.melrotec.loyaltyapp.request;

public class GUpdateProfileRequest extends GBaseRequestBean {

    /**
     * The card number and session id name the member, as in the other member requests.
     */
    private String cardnumber;
    private String uniquesessionid;
    private String mobileno;
    private String fname;
    private String lname;
    private String address1;
    private String address2;
    private String zipcode;
    private String city;
    /**
     * Nationality goes out under the key nationality, whereas GRegisterRequest sends
     * nationalityid.
     */
    private String nationality;
    private String birthdate;
    private String anniversary;
    private String gender;
    private String maritalstatus;
    /**
     * The number of children is a String, so a count goes out as text, e.g. "2" rather than 2.
     */
    private String numberofchildren;
    private String homelandline;
    private String profilerurl;
    /**
     * This field is named referralcode, while GRegisterRequest's referral field is referrecode, so
     * the two bodies use different keys.
     */
    private String referralcode;
    private String facebookid;
    private String password;
    private String deviceid;
    private String devicetype;
    private String osversion;
    private String carrier;
    private String model;

    public void setCardnumber(String cardnumber) {
        this.cardnumber = cardnumber;
    }

    public void setUniquesessionid(String uniquesessionid) {
        this.uniquesessionid = uniquesessionid;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * setZipCode and setDeviceType use camel case but write the lower-case fields zipcode and
     * devicetype.
     */
    public void setZipCode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMaritalstatus(String maritalstatus) {
        this.maritalstatus = maritalstatus;
    }

    public void setNumberofchildren(String numberofchildren) {
        this.numberofchildren = numberofchildren;
    }

    public void setHomelandline(String homelandline) {
        this.homelandline = homelandline;
    }

    public void setProfilerurl(String profilerurl) {
        this.profilerurl = profilerurl;
    }

    public void setReferralcode(String referralcode) {
        this.referralcode = referralcode;
    }

    public void setFacebookid(String facebookid) {
        this.facebookid = facebookid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The device fields match GLoginRequest's deviceid, osversion, carrier and model, plus
     * devicetype.
     */
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDeviceType(String devicetype) {
        this.devicetype = devicetype;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
