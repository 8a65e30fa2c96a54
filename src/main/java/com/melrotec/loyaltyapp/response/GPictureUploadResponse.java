/*
 * Envelope whose Data is one object giving the uploaded picture under the key image.
 */
package com.melrotec.loyaltyapp.response;

public class GPictureUploadResponse extends GBaseResponseBean<GPictureUploadResponse.GPicture> {

    public static class GPicture {

        private String image;

        public String getImage() {
            return image;
        }
    }
}
