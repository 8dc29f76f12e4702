/*
 * Add-favourite response type adding no fields to CommonHttpResponseModel.
 */
package com.galvirel.futuresnews.models;

public class AddFavouriteModel extends CommonHttpResponseModel {
}
