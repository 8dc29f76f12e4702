/*
 * Password-recovery response type adding no fields to CommonHttpResponseModel.
 */
package com.galvirel.futuresnews.models;

public class FindPasswordResultModel extends CommonHttpResponseModel {

}
