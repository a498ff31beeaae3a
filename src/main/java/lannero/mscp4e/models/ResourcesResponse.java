/*
 * Wraps a resources reply: a status code, a message and the ResourcesInfo list under "Result".
 * getResult returns that same list raw, so callers cast each element to ResourcesInfo; it is null
 * when "Result" is absent.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResourcesResponse {

    @SerializedName("Code")
    @Expose
    private long code;

    @SerializedName("Message")
    @Expose
    private String message;

    @SerializedName("Result")
    @Expose
    private ArrayList<ResourcesInfo> result;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResourcesResponse{" +
                "Code=" + code +
                ", Message='" + message + '\'' +
                ", resourcesInfo=" + result +
                '}';

    }
}
