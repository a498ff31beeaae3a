/*
 * Wraps a survey reply: a code and message, an intro text, survey and crew-history keys, and the
 * Result list that Gson fills with Survay objects, guided by the typed field. getResult returns
 * the list raw, so callers cast each element back to Survay. pkSurvey has no getter and is left
 * out of toString.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SurvayResponse {

    @SerializedName("Intro")
    @Expose
    private String intro;

    @SerializedName("Code")
    @Expose
    private long code;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("PkSurvey")
    @Expose
    private String pkSurvey;
    @SerializedName("PkCrewHistoryShip")
    @Expose
    private String pkCrewHistoryShip;

    @SerializedName("Result")
    @Expose
    private ArrayList<Survay> result;

    public long getCode() {
        return code;
    }

    public String getIntro() {
        return intro;
    }

    public String getMessage() {
        return message;
    }

    public String getPkCrewHistoryShip() {
        return pkCrewHistoryShip;
    }
    public ArrayList getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "SurvayResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", PkCrewHistoryShip='" + pkCrewHistoryShip + '\'' +
                ", survays=" + result +
                '}';
    }
}
