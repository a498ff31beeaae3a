/*
 * Request body for survey answers with the keys pkSurvey, aSurvey, finalComment, employeeId and
 * version.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WsSendSurveyRequest {
    @SerializedName("pkSurvey")
    @Expose
    private String pkSurvey;
    @SerializedName("aSurvey")
    @Expose
    private ArrayList<SaveSurvey> surveys;
    @SerializedName("finalComment")
    private String finalComment;

    @SerializedName("employeeId")
    @Expose
    private String employeeId;

    @SerializedName("version")
    private String version;

    public WsSendSurveyRequest(String pkSurvey, ArrayList surveys, String finalComment, String employeeId) {
        this.pkSurvey = pkSurvey;
        this.surveys = surveys;
        this.finalComment = finalComment;
        this.employeeId = employeeId;
        // version is always the fixed text 2, set here and not by the caller.
        this.version = "2";
    }
}
