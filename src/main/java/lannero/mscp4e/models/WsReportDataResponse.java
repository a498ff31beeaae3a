/*
 * Unwraps the ReportResponse under the Response key; the empty constructor leaves it null until
 * Gson assigns it.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsReportDataResponse {
    @SerializedName("Response")
    @Expose
    private ReportResponse response;

    public WsReportDataResponse()
    {
        
    }

    public ReportResponse getResponse() {
        return response;
    }
}
