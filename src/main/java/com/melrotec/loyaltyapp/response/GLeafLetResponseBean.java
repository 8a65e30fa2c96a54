/*
 * Envelope whose Data is an object with a single leaflets key, read as one GLeaflets object.
 */
package com.melrotec.loyaltyapp.response;

import com.melrotec.loyaltyapp.model.GLeaflets;

public class GLeafLetResponseBean extends GBaseResponseBean<GLeafLetResponseBean.GLeafLetData> {

    public static class GLeafLetData {

        private GLeaflets leaflets;

        public GLeaflets getLeaflets() {
            return leaflets;
        }
    }
}
