package com.galvirel.futuresnews.models;

/**
 * Whether an article is in the user's favourites; the status is "1" when it is.
 */
public class IsFavouriteResultModel extends CommonHttpResponseModel {
    private String favouriteStatus;

    public void setFavouriteStatus(String favouriteStatus) {
        this.favouriteStatus = favouriteStatus;
    }

    public boolean isInFavourite() {
        return "1".equals(favouriteStatus);
    }
}
