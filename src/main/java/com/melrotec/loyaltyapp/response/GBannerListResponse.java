/*
 * Response bean parameterized with GBannerData, which holds a title, a message and a list of
 * Banner entries. Each Banner has a title, type, url, mobimg, video, video_image and duration.
 * Every field here can only be read.
 */
package com.melrotec.loyaltyapp.response;

import java.util.List;

public class GBannerListResponse extends GBaseResponseBean<GBannerListResponse.GBannerData> {

    public static class GBannerData {

        private String title;
        private String message;
        private List<Banner> banners;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public List<Banner> getBanners() {
            return banners;
        }
    }

    public static class Banner {

        private String title;
        private String type;
        private String url;
        private String mobimg;
        private String video;
        private String video_image;
        /**
         * The duration is a String, so any number in it has to be parsed by the reader.
         */
        private String duration;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getMobImg() {
            return mobimg;
        }

        public String getVideo() {
            return video;
        }

        /**
         * getVideo_image keeps the field's underscore, unlike getMobImg.
         */
        public String getVideo_image() {
            return video_image;
        }

        public String getDuration() {
            return duration;
        }
    }
}
