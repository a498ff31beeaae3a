/*
 * Reads a PersonalDataResponse from the Response key but offers no getter for it.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsPersonalDataResponse {

    @SerializedName("Response")
    @Expose
    private PersonalDataResponse response;

}
