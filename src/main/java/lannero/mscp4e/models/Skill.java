/*
 * Pairs a skill key fixed at construction with a selfScore set later; WsSendEvaluationRequest
 * sends lists of these as JSON.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Skill {
    @SerializedName("selfScore")
    @Expose
    private String selfScore;
    @SerializedName("fkSkill")
    @Expose
    private String fkSkill;

    public void setSelfScore(String selfScore) {
        this.selfScore = selfScore;
    }

    public Skill(String fkSkill) {
        this.fkSkill = fkSkill;
    }
}
