package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a collection list: the text shown and the two values saved back into the form.
 * Serializable because it travels back to the caller as the "collectionItem" extra.
 */
public class CollectionItem implements Serializable {

    @SerializedName("Description")
    @Expose
    private String description;

    @SerializedName("ParameterSaveData")
    @Expose
    private String parameterSaveData;

    @SerializedName("ParameterSaveData2")
    @Expose
    private String parameterSaveData2;

    public CollectionItem() {
    }

    public String getDescription() {
        return description;
    }

    public String getParameterSaveData() {
        return parameterSaveData;
    }

    public String getParameterSaveData2() {
        return parameterSaveData2;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParameterSaveData(String parameterSaveData) {
        this.parameterSaveData = parameterSaveData;
    }

    public void setParameterSaveData2(String parameterSaveData2) {
        this.parameterSaveData2 = parameterSaveData2;
    }

    @Override
    public String toString() {
        return "CollectionItem{" +
                "description='" + description + '\'' +
                ", parameterSaveData='" + parameterSaveData + '\'' +
                ", parameterSaveData2='" + parameterSaveData2 + '\'' +
                '}';
    }
}
