/*
 * Holds one page of favourite articles along with the base response fields. The list is created
 * empty and returned by reference, so entries are added to it directly rather than replaced.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's favourite articles; page and total are ints here.
 */
public class MyFavouriteListModel extends CommonHttpResponseModel {
    /**
     * Setter only; no getter returns the current page.
     */
    private int currentPage;
    private int total;
    private List<FavouriteInfo> favouriteInfoList = new ArrayList<FavouriteInfo>();

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Because this is an int, an unset total reads as 0, not null.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<FavouriteInfo> getFavouriteInfoList() {
        return favouriteInfoList;
    }

    /**
     * One favourite article; aid is the article id, addTime the raw yyyyMMdd... text.
     */
    public static class FavouriteInfo {
        /**
         * All five fields have getters and setters and stay null until they are set.
         */
        private String addTime;
        private String aid;
        private String title;
        private String description;
        private String thumb;

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
