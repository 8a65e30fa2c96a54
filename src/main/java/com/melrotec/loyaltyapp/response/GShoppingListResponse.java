/*
 * Envelope whose Data is the list of shopping lists, each holding only an id, a title and its
 * creation time; the items of a list come in a separate answer.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GShoppingListResponse extends GBaseResponseBean<List<GShoppingListResponse.GShoppingListItem>> {

    public static class GShoppingListItem {

        private String id;
        private String title;
        private String createdat;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreatedAt() {
            return createdat;
        }
    }
}
