/*
 * Request body sent as JSON with the keys aSkills, duty, pkIpm and pkSpecificDuty, all set once by
 * the constructor.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WsSendEvaluationRequest {
    @SerializedName("aSkills")
    @Expose
    private ArrayList<Skill> skills;
    @SerializedName("duty")
    @Expose
    private String duty;
    @SerializedName("pkIpm")
    @Expose
    private String pkIpm;
    @SerializedName("pkSpecificDuty")
    @Expose
    private String pkSpecificDuty;

    /**
     * Takes skills as a raw ArrayList and stores that list itself, not a copy, so later changes by
     * the caller show in the body. Nothing here checks that its elements are Skill objects.
     */
    public WsSendEvaluationRequest(ArrayList skills, String duty, String pkIpm, String pkSpecificDuty) {
        this.skills = skills;
        this.duty = duty;
        this.pkIpm = pkIpm;
        this.pkSpecificDuty = pkSpecificDuty;
    }
}
