/*
 * Holds a residence address; Registry uses it for its "Residence" object. Country, state or
 * region, post code, municipality, street and number are all strings, so leading zeros or letters
 * in postCode and number are kept. There are no getters, so the values are reachable only through
 * toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Residence {
    /*dati di residenza dell'utente*/
    @SerializedName("Country")
    @Expose
    private String country;

    @SerializedName("StateRegion")
    @Expose
    private String stateRegion;

    @SerializedName("PostCode")
    @Expose
    private String postCode;

    @SerializedName("Municipality")
    @Expose
    private String municipality;

    @SerializedName("Street")
    @Expose
    private String street;

    @SerializedName("Number")
    @Expose
    private String number;

    @Override
    public String toString() {
        return "Residence{" +
                "country='" + country + '\'' +
                ", stateRegion='" + stateRegion + '\'' +
                ", postCode='" + postCode + '\'' +
                ", municipality='" + municipality + '\'' +
                ", street='" + street + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
