/*
 * Extends CommonHttpResponseModel with a three-level tree of interview listings. The model keeps a
 * list of top-level categories. Each category keeps a name, a sort value and its subcategories,
 * and each subcategory keeps a name, a sort value and its interview entries, each an id and a
 * title. The types only store data: nothing here orders entries by the sort fields or checks any
 * value.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

public class TopInterviewModel extends CommonHttpResponseModel {

    /**
     * Starts as an empty list, so a fresh model can be read without a null check. The setter
     * stores the caller's list itself, so setting null makes the getter return null.
     */
    private List<OneClassifiedInterviewInfo> allClassifiedInterview = new ArrayList<OneClassifiedInterviewInfo>();

    public List<OneClassifiedInterviewInfo> getAllClassifiedInterview() {
        return allClassifiedInterview;
    }

    public void setAllClassifiedInterview(List<OneClassifiedInterviewInfo> allClassifiedInterview) {
        this.allClassifiedInterview = allClassifiedInterview;
    }

    /**
     * One top-level category. Its sort value is kept as given, and nothing in this class orders
     * categories by it.
     */
    public static class OneClassifiedInterviewInfo {
        /**
         * 一级分类名称
         */
        private String classifiedName;

        /**
         * 一级分类排序字段
         */
        private int sort;

        /**
         * 该一级分类下的二级分类内容
         */
        private List<OneSubClassifiedInterviewInfo> subClassified = new ArrayList<OneSubClassifiedInterviewInfo>();

        public String getClassifiedName() {
            return classifiedName;
        }

        public void setClassifiedName(String classifiedName) {
            this.classifiedName = classifiedName;
        }

        public List<OneSubClassifiedInterviewInfo> getSubClassified() {
            return subClassified;
        }

        public void setSubClassified(List<OneSubClassifiedInterviewInfo> subClassified) {
            this.subClassified = subClassified;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    /**
     * Second level under a category. As at the top level, its list starts empty, but setInterviews
     * replaces that list outright.
     */
    public static class OneSubClassifiedInterviewInfo {
        /**
         * 二级分类名称
         */
        private String classifiedName;

        /**
         * 二级分类排序字段
         */
        private int sort;

        /**
         * 本二级分类下的采访记录
         */
        private List<InterviewInfo> interviews = new ArrayList<InterviewInfo>();

        public String getClassifiedName() {
            return classifiedName;
        }

        public void setClassifiedName(String classifiedName) {
            this.classifiedName = classifiedName;
        }

        public List<InterviewInfo> getInterviews() {
            return interviews;
        }

        public void setInterviews(List<InterviewInfo> interviews) {
            this.interviews = interviews;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }
    }

    /**
     * A leaf entry whose id is held as a string; both fields stay null until set.
     */
    public static class InterviewInfo {
        private String id;

        /**
         * 采访标题
         */
        private String title;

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
    }
}
