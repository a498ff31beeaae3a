/*
 * Wraps the EvaluationResponse read from the Response key; the getter returns it, or null when the
 * key is absent.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsEvaluationResponse {
    @SerializedName("Response")
    @Expose
    private EvaluationResponse response;

    public WsEvaluationResponse() {

    }

    public EvaluationResponse getResponse() {
        return response;
    }

}
