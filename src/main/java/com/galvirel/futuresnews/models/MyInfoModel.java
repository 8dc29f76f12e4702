/*
 * Carries the account fields of one user-info reply along with the base response code and error.
 * Each field is text as the server sent it and stays null until its setter is called.
 */
package com.galvirel.futuresnews.models;

/**
 * The logged-in user's account information; regdate starts with yyyyMMdd.
 */
public class MyInfoModel extends CommonHttpResponseModel {
    private String username;
    private String realname;
    private String mobile;
    private String regdate;
    /**
     * lastLoginTime, lastLoginIp and loginTimes, like mobile and rank, have setters only and
     * cannot be read back through this class.
     */
    private String lastLoginTime;
    private String lastLoginIp;
    private String loginTimes;
    private String credit;
    private String rank;
    private String grow;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returned as stored; any slicing of the date is left to the caller.
     */
    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public void setLoginTimes(String loginTimes) {
        this.loginTimes = loginTimes;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getGrow() {
        return grow;
    }

    public void setGrow(String grow) {
        this.grow = grow;
    }
}
