/*
 * Holds the detail body of one notification: the long description and the attached files read from
 * "aAttach". getAttachFiles returns the raw list, so callers cast each element to AttachFile.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageDetailResponse {

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("aAttach")
    @Expose
    private ArrayList<AttachFile> attachFiles;

    public ArrayList getAttachFiles() {
        return attachFiles;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints description under the label longText.
        return "MessageDetailResponse{" +
                "longText='" + description + '\'' +
                ", attachFiles=" + attachFiles +
                '}';
    }
}
