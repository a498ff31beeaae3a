package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

import java.util.ArrayList;

/**
 * Message detail. description holds the long text, which is why toString labels it longText.
 */
public class MessageDetailResponse {

    @c_2("Description")
    @a_2
    private String description;

    @c_2("aAttach")
    @a_2
    private ArrayList<AttachFile> attachFiles;

    /**
     * Raw list whose elements are AttachFile.
     */
    public ArrayList getAttachFiles() {
        return attachFiles;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "MessageDetailResponse{" +
                "longText='" + description + '\'' +
                ", attachFiles=" + attachFiles +
                '}';
    }
}
