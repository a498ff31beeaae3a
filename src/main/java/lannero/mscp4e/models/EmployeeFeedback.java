package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the feedback form, sent as {"employeeId", "feedback", "rating"}.
 */
public class EmployeeFeedback {

    @SerializedName("employeeId")
    @Expose
    private final String employeeId;

    @SerializedName("feedback")
    @Expose
    private final String feedback;

    @SerializedName("rating")
    @Expose
    private final String rating;

    public EmployeeFeedback(String employeeId, String feedback, String rating) {
        this.employeeId = employeeId;
        this.feedback = feedback;
        this.rating = rating;
    }

    @Override
    public String toString() {
        return "EmployeeFeedback{" +
                "employeeId='" + employeeId + '\'' +
                ", feedback='" + feedback + '\'' +
                ", rating='" + rating + '\'' +
                '}';
    }
}
