/*
 * Envelope whose Data is the list of group members, each with card numbers, a name, a state code
 * and a numeric points total.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GUserGroupDataResponse extends GBaseResponseBean<List<GUserGroupDataResponse.GUserGroupData>> {

    public static class GUserGroupData {

        private String cardnumber;
        private String groupcardnumber;
        private String name;
        private String statecode;
        /**
         * A double, unlike the string totals elsewhere; 0 when the key is missing.
         */
        private double pointstotal;
        /**
         * False unless setSelected changes it or the answer sends a selected key.
         */
        private boolean selected;

        public String getCardnumber() {
            return cardnumber;
        }

        public String getGroupcardnumber() {
            return groupcardnumber;
        }

        public String getName() {
            return name;
        }

        public String getStatecode() {
            return statecode;
        }

        public double getPointstotal() {
            return pointstotal;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
