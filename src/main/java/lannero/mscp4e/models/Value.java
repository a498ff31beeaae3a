/*
 * Request body that Gson writes as mscValue and employeeId, both set once through the constructor,
 * with no getters.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Value {

    @SerializedName("mscValue")
    @Expose
    private String mscValue;

    @SerializedName("employeeId")
    @Expose
    private String employeeId;

    public Value(final String mscValue, final String employeeId) {
        this.mscValue = mscValue;
        this.employeeId = employeeId;
    }
}
