package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of the evaluation answers: a ship of the filter, an evaluation row or a self-appraisal
 * question, each filling the keys it needs. type has no serialized name; it is set only by the
 * constructor, for the final slide of the questionnaire.
 */
public class EvaluationInfo implements Serializable {

    @SerializedName("PkIpm")
    @Expose
    private String pkIpm;

    @SerializedName("PkSpecificDuty")
    @Expose
    private String pkSpecificDuty;

    @SerializedName("PkCrewHistoryShip")
    @Expose
    private String pkCrewHistoryShip;

    @SerializedName("PkSkill")
    @Expose
    private String pkSkill;

    @SerializedName("ShipName")
    @Expose
    private String shipName;

    @SerializedName("Ship")
    @Expose
    private String ship;

    @SerializedName("Duty")
    @Expose
    private String duty;

    @SerializedName("SignIn")
    @Expose
    private String signIn;

    @SerializedName("SignOut")
    @Expose
    private String signOut;

    @SerializedName("EmployeeAcknowledge")
    @Expose
    private String employeeAcknowledge;

    @SerializedName("CaseCode")
    @Expose
    private String caseCode;

    @SerializedName("Discussion")
    @Expose
    private String discussion;

    @SerializedName("Comment")
    @Expose
    private String comment;

    @SerializedName("Score")
    @Expose
    private String score;

    @SerializedName("ScoreRange")
    @Expose
    private String scoreRange;

    @SerializedName("ScoreRangeColor")
    @Expose
    private String scoreRangeColor;

    @SerializedName("SelfScore")
    @Expose
    private String selfScore;

    @SerializedName("SelfScoreRange")
    @Expose
    private String selfScoreRange;

    @SerializedName("SelfScoreRangeColor")
    @Expose
    private String selfScoreRangeColor;

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("Question")
    @Expose
    private String question;

    private String type;

    public EvaluationInfo(String type) {
        this.type = type;
    }

    public String getPkIpm() {
        return pkIpm;
    }

    public String getPkSpecificDuty() {
        return pkSpecificDuty;
    }

    public String getPkCrewHistoryShip() {
        return pkCrewHistoryShip;
    }

    public String getPkSkill() {
        return pkSkill;
    }

    public String getShipName() {
        return shipName;
    }

    public String getShip() {
        return ship;
    }

    public String getDuty() {
        return duty;
    }

    public String getSignIn() {
        return signIn;
    }

    public String getSignOut() {
        return signOut;
    }

    public String getEmployeeAcknowledge() {
        return employeeAcknowledge;
    }

    public String getCaseCode() {
        return caseCode;
    }

    public String getDiscussion() {
        return discussion;
    }

    public String getComment() {
        return comment;
    }

    public String getScore() {
        return score;
    }

    public String getScoreRange() {
        return scoreRange;
    }

    public String getScoreRangeColor() {
        return scoreRangeColor;
    }

    public String getSelfScore() {
        return selfScore;
    }

    public String getSelfScoreRange() {
        return selfScoreRange;
    }

    public String getSelfScoreRangeColor() {
        return selfScoreRangeColor;
    }

    public String getDescription() {
        return description;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "EvaluationInfo{" +
                "PkIpm='" + pkIpm + '\'' +
                ", PkSpecificDuty='" + pkSpecificDuty + '\'' +
                ", PkCrewHistoryShip='" + pkCrewHistoryShip + '\'' +
                ", PkSkill='" + pkSkill + '\'' +
                ", ShipName='" + shipName + '\'' +
                ", Ship='" + ship + '\'' +
                ", Duty='" + duty + '\'' +
                ", SignIn='" + signIn + '\'' +
                ", SignOut='" + signOut + '\'' +
                ", EmployeeAcknowledge='" + employeeAcknowledge + '\'' +
                ", CaseCode='" + caseCode + '\'' +
                ", Discussion='" + discussion + '\'' +
                ", Comment='" + comment + '\'' +
                ", Score='" + score + '\'' +
                ", ScoreRange='" + scoreRange + '\'' +
                ", ScoreRangeColor='" + scoreRangeColor + '\'' +
                ", SelfScore='" + selfScore + '\'' +
                ", SelfScoreRange='" + selfScoreRange + '\'' +
                ", SelfScoreRangeColor='" + selfScoreRangeColor + '\'' +
                ", Description='" + description + '\'' +
                ", Question='" + question + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
