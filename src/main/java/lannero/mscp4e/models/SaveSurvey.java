/*
 * Request body recording a score for one survey item by one employee. The constructor sets score
 * to "0", so a body sent before setScore still carries a score, and setScore replaces it. All
 * three values are strings.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveSurvey {
    @SerializedName("pkItemSurvey")
    @Expose
    private String pkItemSurvey;

    @SerializedName("score")
    @Expose
    private String score;

    @SerializedName("EmployeeId")
    @Expose
    private String employeeId;

    public void setScore(String score) {
        this.score = score;
    }

    public SaveSurvey(String pkItemSurvey, String employeeId) {
        this.pkItemSurvey = pkItemSurvey;
        this.employeeId = employeeId;
        this.score = "0";
    }

    @Override
    public String toString() {
        return "SaveSurvey{" +
                "pkItemSurvey='" + pkItemSurvey + '\'' +
                ", score='" + score + '\'' +
                ", employeeId='" + employeeId + '\'' +
                '}';
    }
}
