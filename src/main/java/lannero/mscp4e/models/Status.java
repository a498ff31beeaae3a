/*
 * Reads two strings from the JSON keys NumberOfChildrern and ActualMartialStatus, which Gson
 * matches exactly as spelled; the values are reachable only through toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status {

    @SerializedName("NumberOfChildrern")
    @Expose
    private String numberOfChildren;
    @SerializedName("ActualMartialStatus")
    @Expose
    private String actualMartialStatus;

    @Override
    public String toString() {
        return "Status{" +
                "numberChildren='" + numberOfChildren + '\'' +
                ", cctualMartialStatus='" + actualMartialStatus + '\'' +
                '}';
    }
}
