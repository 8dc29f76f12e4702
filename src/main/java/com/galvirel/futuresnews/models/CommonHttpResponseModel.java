package com.galvirel.futuresnews.models;

/**
 * Fields every server reply carries: the response code ("200" on success) and an error text.
 */
public class CommonHttpResponseModel {
    private String response;
    private String error;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * True when the response code is Consts.HTTP_RESPONSE_SUCCESS; the error text is not looked at.
     */
    public boolean isResponseSucceeded() {
        return "200".equals(response);
    }
}
