/*
 * Holds one page of articles along with the base response fields. The page number and the total
 * are kept as the server's text. The list is created empty and returned by reference, so callers
 * can read it or add to it without a null check.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an article list; total is the number of articles on the server, as text.
 */
public class ArticleListModel extends CommonHttpResponseModel {
    /**
     * This field can be set but is not readable through this class.
     */
    private String page;
    private String total;
    /**
     * There is no setter, so entries are added to this same list object.
     */
    private List<ArticleListInfo> articleList = new ArrayList<ArticleListInfo>();

    public void setPage(String page) {
        this.page = page;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<ArticleListInfo> getArticleList() {
        return articleList;
    }

    /**
     * One article entry; addTime is "yyyy-MM-dd", or null when the server gave no date.
     */
    public static class ArticleListInfo {
        private String id;
        private String title;
        private String thumb;
        private String description;
        private String addTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }
    }
}
