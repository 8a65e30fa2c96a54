/*
 * Envelope whose Data is one member record: card number, session id, contact and address details,
 * personal details, profile picture link, referral code and points totals. All values are strings
 * and read-only.
 */
package com.melrotec.loyaltyapp.response;

public class GUserDataResponse extends GBaseResponseBean<GUserDataResponse.GUserData> {

    public static class GUserData {

        private String cardnumber;
        private String uniquesessionid;
        /**
         * A title code; GUtils.getTitleValue maps it to the label at the same index of
         * R.array.title_array.
         */
        private String title;
        private String fname;
        private String lname;
        private String email;
        private String mobileno;
        private String password;
        /**
         * Sent as a code. GUtils.getGenderValue turns a code listed in GConstants.GENDER into its
         * shown label and returns anything else unchanged.
         */
        private String gender;
        /**
         * Dates such as birthdate and anniversary stay as text; parse them with the server's
         * pattern, for example through GUtils.getFormattedDate.
         */
        private String birthdate;
        private String nationality;
        private String countryofresidence;
        private String city;
        private String address1;
        private String address2;
        private String address3;
        private String zipcode;
        private String homelandline;
        /**
         * GUtils.getMaritalStatus maps it through GConstants.MARITAL_STATUS in the same way.
         */
        private String maritalstatus;
        private String anniversary;
        /**
         * A count sent as text; parse it before comparing.
         */
        private String numberofchildren;
        private String religion;
        private String occupation;
        private String annualincome;
        /**
         * The key is profilerurl, spelt as the field is.
         */
        private String profilerurl;
        private String facebookid;
        private String referralcode;
        private String deviceid;
        /**
         * Points as text; GUtils.getPrecisionPointValue shows them with two decimals, so "7"
         * becomes "7.00".
         */
        private String pointstotal;
        /**
         * The group's total, formatted the same way through getPrecisionPointValueGroup.
         */
        private String grouppointstotal;

        public String getCardnumber() {
            return cardnumber;
        }

        public String getUniquesessionid() {
            return uniquesessionid;
        }

        public String getTitle() {
            return title;
        }

        public String getFname() {
            return fname;
        }

        public String getLname() {
            return lname;
        }

        public String getEmail() {
            return email;
        }

        public String getMobileno() {
            return mobileno;
        }

        public String getPassword() {
            return password;
        }

        public String getGender() {
            return gender;
        }

        public String getBirthdate() {
            return birthdate;
        }

        public String getNationality() {
            return nationality;
        }

        public String getCountryofresidence() {
            return countryofresidence;
        }

        public String getCity() {
            return city;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getAddress3() {
            return address3;
        }

        /**
         * A camel-case getter over the lower-case key zipcode.
         */
        public String getZipCode() {
            return zipcode;
        }

        public String getHomelandline() {
            return homelandline;
        }

        public String getMaritalstatus() {
            return maritalstatus;
        }

        public String getAnniversary() {
            return anniversary;
        }

        public String getNumberofchildren() {
            return numberofchildren;
        }

        public String getReligion() {
            return religion;
        }

        public String getOccupation() {
            return occupation;
        }

        public String getAnnualincome() {
            return annualincome;
        }

        public String getProfilerurl() {
            return profilerurl;
        }

        public String getFacebookid() {
            return facebookid;
        }

        public String getReferralcode() {
            return referralcode;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public String getPointstotal() {
            return pointstotal;
        }

        public String getGrouppointstotal() {
            return grouppointstotal;
        }
    }
}
