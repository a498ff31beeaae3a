/*
 * Wraps the ShipmoneyResponse under the Response key. toString returns that response's own string,
 * so it needs the response to be set.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsShipmoneyResponse {
    @SerializedName("Response")
    @Expose
    private ShipmoneyResponse response;

    public WsShipmoneyResponse() {

    }

    public ShipmoneyResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
