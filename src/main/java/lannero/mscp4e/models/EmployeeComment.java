package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the evaluation comment, sent as {"comment"}.
 */
public class EmployeeComment {

    @SerializedName("comment")
    @Expose
    private final String comment;

    public EmployeeComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "EmployeeComment{" +
                "comment='" + comment + '\'' +
                '}';
    }
}
