package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

/**
 * App advertisement reply: a list of advertisements, empty when there are none.
 */
public class GetAppAdvertisementResultModel extends CommonHttpResponseModel {
    private List<AppAdvertisementDataModel> advertisementList = new ArrayList<AppAdvertisementDataModel>();

    public List<AppAdvertisementDataModel> getAdvertisementList() {
        return advertisementList;
    }

    /**
     * One advertisement: picture url, link url and title.
     */
    public static class AppAdvertisementDataModel {
        private String pic;
        private String url;
        private String title;

        /**
         * "1" when the entry is marked as an advertisement (the JSON field "whether").
         */
        private String advertisement;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAdvertisement() {
            return advertisement;
        }

        public void setAdvertisement(String advertisement) {
            this.advertisement = advertisement;
        }
    }
}
