/*
 * Envelope whose Data is a list of monthly points totals: one month label and one total per entry.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GMyPointsDetailResponse extends GBaseResponseBean<List<GMyPointsDetailResponse.GPointsData>> {

    /**
     * Not static: the points chart makes its sample bars with response.new GPointsData().
     */
    public class GPointsData {

        private String month;
        /**
         * A Float, so it is null when the key is missing; unboxing it without a check throws
         * NullPointerException.
         */
        private Float monthpointstotal;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public Float getMonthPointsTotal() {
            return monthpointstotal;
        }

        public void setMonthPointsTotal(Float monthpointstotal) {
            this.monthpointstotal = monthpointstotal;
        }
    }
}
