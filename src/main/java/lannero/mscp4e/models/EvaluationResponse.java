/*
 * Gson model of the evaluation answer: the Code, Message and Result keys of the JSON body fill the
 * three fields, the getters return them unchanged, and toString prints all three.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer to the evaluation calls. Code is read as text and compared with "0" and "1000".
 */
public class EvaluationResponse {

    @SerializedName("Code")
    @Expose
    private String code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Result")
    @Expose
    private ArrayList<EvaluationInfo> evaluations;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the raw list of EvaluationInfo items as Gson built it; it is null when the body had
     * no Result key, since Gson leaves an absent field unset.
     */
    public ArrayList getEvaluations() {
        return evaluations;
    }

    @Override
    public String toString() {
        return "EvaluationResponse{" +
                "Code='" + code + '\'' +
                ", Message='" + message + '\'' +
                ", evaluations=" + evaluations +
                '}';
    }
}
