package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Resources envelope with status code, message and the resource list.
 */
public class ResourcesResponse {

    @c_2("Code")
    @a_2
    private long code;

    @c_2("Message")
    @a_2
    private String message;

    @c_2("Result")
    @a_2
    private ArrayList<ResourcesInfo> result;

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Raw list whose elements are ResourcesInfo.
     */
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
