/*
 * Envelope whose Data is a list of countries for the residence pickers. Each country carries its
 * own list of cities under the key city.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GFetchCountryResidenceResponse extends GBaseResponseBean<List<GFetchCountryResidenceResponse.GCountry>> {

    public static class GCountry {

        private String countryid;
        private String countryname;
        private String countrycode;
        /**
         * Null when the answer has no city key; otherwise Gson fills it with City objects.
         */
        private List<City> city;

        public String getCountryid() {
            return countryid;
        }

        public String getCountryname() {
            return countryname;
        }

        /**
         * Reads the field countrycode: the getter's camel case does not change the JSON key.
         */
        public String getCountryCode() {
            return countrycode;
        }

        public List<City> getCity() {
            return city;
        }
    }

    /**
     * Not static: the edit-profile screen makes its placeholder city with response.new City().
     */
    public class City {

        private String cityid;
        private String cityname;

        public String getCityid() {
            return cityid;
        }

        /**
         * The setters let the app build a City by hand, as well as read one from the answer.
         */
        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }
    }
}
