package com.galvirel.futuresnews.datamanager;

/**
 * The logged-in user's state, kept in memory for the process only.
 */
public class UserCommonDataManager {
    private static UserCommonDataManager instance = new UserCommonDataManager();

    private boolean userLogin = false;
    private String username;
    private String password;

    /**
     * Authentication hash returned by the login request and sent with later requests.
     */
    private String hashcode;

    private UserCommonDataManager() {
    }

    public static UserCommonDataManager getInstance() {
        return instance;
    }

    public boolean isUserLogin() {
        return userLogin;
    }

    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }
}
