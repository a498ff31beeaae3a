package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttachFile {
    @SerializedName("FileName")
    @Expose
    private String fileName;

    @SerializedName("FileType")
    @Expose
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }
}
