/*
 * Holds the parsed fund-detail response: summary text fields as plain strings plus a list of graph
 * points, on top of whatever fields CommonHttpResponseModel defines. Every value, numeric ones
 * included, is kept as a String, so any parsing or formatting is up to the caller. Callers read
 * and write the fields only through the getter and setter pairs, and JiJinDetailGraphDataItem
 * carries one graph point as three strings.
 */
package com.galvirel.futuresnews.billboard.models;

import com.galvirel.futuresnews.models.CommonHttpResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金走势、详细信息
 */
public class JiJinDetailInfoModel extends CommonHttpResponseModel {

    //基金规模
    private String scale;

    //近半年涨幅数据
    private String halfYear;

    //同期上证成长
    private String ontime;

    //基金经理所在团队
    private String teamName;

    //NAV总额
    private String totalNAV;

    //基金类型
    private String fundType;

    //信息更新日期
    private String netDate;

    //基金经理
    private String manager;

    //基金经理任职年份
    private String workingYear;

    //基金简介
    private String resume;

    private String run;

    //基金净值数据列表
    private List<JiJinDetailGraphDataItem> graphDataList = new ArrayList<>();

    private String maxLost;

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getHalfYear() {
        return halfYear;
    }

    public void setHalfYear(String halfYear) {
        this.halfYear = halfYear;
    }

    public String getOntime() {
        return ontime;
    }

    public void setOntime(String ontime) {
        this.ontime = ontime;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTotalNAV() {
        return totalNAV;
    }

    public void setTotalNAV(String totalNAV) {
        this.totalNAV = totalNAV;
    }

    public String getFundType() {
        return fundType;
    }

    public void setFundType(String fundType) {
        this.fundType = fundType;
    }

    public String getNetDate() {
        return netDate;
    }

    public void setNetDate(String netDate) {
        this.netDate = netDate;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getWorkingYear() {
        return workingYear;
    }

    public void setWorkingYear(String workingYear) {
        this.workingYear = workingYear;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getRun() {
        return run;
    }

    public void setRun(String run) {
        this.run = run;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up here. It starts as an
     * empty ArrayList, so it is non-null until setGraphDataList is called.
     */
    public List<JiJinDetailGraphDataItem> getGraphDataList() {
        return graphDataList;
    }

    /**
     * Replaces the list reference outright, without copying. Passing null makes getGraphDataList
     * return null, so callers that iterate it without checking would then fail.
     */
    public void setGraphDataList(List<JiJinDetailGraphDataItem> graphDataList) {
        this.graphDataList = graphDataList;
    }

    public String getMaxLost() {
        return maxLost;
    }

    public void setMaxLost(String maxLost) {
        this.maxLost = maxLost;
    }

    /**
     * One graph point with three string fields. The class does no parsing or validation, so the
     * values are exactly as they were set.
     */
    public static class JiJinDetailGraphDataItem {
        private String dataH;
        private String dataX;
        private String dataY;

        public String getDataH() {
            return dataH;
        }

        public void setDataH(String dataH) {
            this.dataH = dataH;
        }

        public String getDataX() {
            return dataX;
        }

        public void setDataX(String dataX) {
            this.dataX = dataX;
        }

        public String getDataY() {
            return dataY;
        }

        public void setDataY(String dataY) {
            this.dataY = dataY;
        }
    }
}
