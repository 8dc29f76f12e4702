/*
 * Login response type that adds one hashCode string to the CommonHttpResponseModel fields.
 */
package com.galvirel.futuresnews.models;

public class LoginResultModel extends CommonHttpResponseModel {
    private String hashCode;

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }
}
