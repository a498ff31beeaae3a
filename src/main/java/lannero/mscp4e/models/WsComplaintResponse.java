/*
 * Reads a Result array of Complaint objects; the list has no getter and no toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WsComplaintResponse {

    @SerializedName("Result")
    @Expose
    private ArrayList<Complaint> result;

}
