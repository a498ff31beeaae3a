/*
 * Holds one survey question parsed from JSON, plus two values the app sets itself: intro and tag,
 * which carry no annotations. Gson fills the rest from capitalised keys. IsOptional arrives as an
 * int that getIsOptional turns into a Boolean. toString prints all nine fields, including the two
 * set by the app.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Survay implements Serializable {

    /**
     * Has no annotations, so a default Gson maps it by its Java name intro; setIntro fills it
     * directly.
     */
    private String intro;

    @SerializedName("ActiveDate")
    @Expose
    private String activeDate;

    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("PkSurvey")
    @Expose
    private String pkSurvey;

    @SerializedName("Cluster")
    @Expose
    private String cluster;
    @SerializedName("PkSurveyDetail")
    @Expose
    private String pkSurveyDetail;
    @SerializedName("IsOptional")
    @Expose
    private int isOptional;

    /**
     * Starts at 5 when built through the tag constructor; a DefaultScore value in the JSON
     * replaces it.
     */
    @SerializedName("DefaultScore")
    @Expose
    private int defaultScore = 5;


    private String tag;

    public Survay(String tag) {
        this.tag = tag;
    }

    public String getActiveDate() {
        return activeDate;
    }

    public String getCluster() {
        return cluster;
    }

    public int getDefaultScore() {
        return defaultScore;
    }

    public String getDescription() {
        return description;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * Returns true only when isOptional is exactly 1. A value of 0, a missing key (which leaves
     * the int at 0) and any other number such as 2 all give false.
     */
    public Boolean getIsOptional() {
        try {
            return (isOptional == 1) ? true : false;
        } catch (Exception exc) {
            return false;
        }
    }

    public String getPkSurvey() {
        return pkSurvey;
    }

    public String getPkSurveyDetail() {
        return pkSurveyDetail;
    }

    public String getTag() {
        return tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Survay{" +
                "activationDate='" + activeDate + '\'' +
                ", description='" + description + '\'' +
                ", pkSurvey='" + pkSurvey + '\'' +
                ", pkSurveyDetail='" + pkSurveyDetail + '\'' +
                ", Cluster='" + cluster + '\'' +
                ", isOptionalQuestion=" + isOptional +
                ", defaultProgressBarScore=" + defaultScore +
                ", Intro='" + intro + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
