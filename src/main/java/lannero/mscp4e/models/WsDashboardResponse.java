/*
 * Holds the DashboardResponse found under the Response key; with no getter, outside code sees it
 * only through toString, which labels it result.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsDashboardResponse {

    @SerializedName("Response")
    @Expose
    private DashboardResponse response;

    public WsDashboardResponse() {

    }

    @Override
    public String toString() {
        return "WsDashboardResponse{" +
                "result=" + response +
                '}';
    }
}
