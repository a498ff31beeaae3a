/*
 * Immutable pair of employee id and section name, both final and set only by the constructor, that
 * Gson writes under the keys employeeId and section.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Statistics {

    @SerializedName("employeeId")
    @Expose
    private final String employeeId;

    @SerializedName("section")
    @Expose
    private final String section;

    public Statistics(String employeeId, String section) {
        this.employeeId = employeeId;
        this.section = section;
    }

    @Override
    public String toString() {
        return "Statistics{" +
                "employeeId='" + employeeId + '\'' +
                ", section='" + section + '\'' +
                '}';
    }
}
