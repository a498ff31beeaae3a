/*
 * Pairs an employee id with a photo string, under the lowercase keys "employeeId" and "photo".
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoInfo {
    @SerializedName("employeeId")
    @Expose
    private String employeeId;

    @SerializedName("photo")
    @Expose
    private String photo;
}
