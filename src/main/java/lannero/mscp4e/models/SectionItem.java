/*
 * Holds one form field read from JSON: Gson fills the annotated fields from their capitalised
 * keys, and the app adds a display position and a list of choices afterwards through setters.
 * Identity rests on id alone, since equals and hashCode both use only that value. Two items with
 * the same id therefore count as one in hash-based collections, even when every other field
 * differs. Flags such as Mandatory, Hidden and Request are kept as strings, not booleans, so
 * callers compare their text.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionItem implements Serializable {

    /**
     * The item's only key: equals and hashCode read just this, and the id constructor or setId
     * sets it when the item is not parsed from JSON.
     */
    @Expose
    @SerializedName("Id")
    private long id;

    @Expose
    @SerializedName("LabelName")
    private String labelName;

    @Expose
    @SerializedName("DataType")
    private String dataType;

    @Expose
    @SerializedName("Parent")
    private String parent;

    @Expose
    @SerializedName("ParameterSaveName")
    private String parameterSaveName;

    @Expose
    @SerializedName("ParameterSaveData")
    private String parameterSaveData;

    @Expose
    @SerializedName("ParameterSaveName2")
    private String parameterSaveName2;

    @Expose
    @SerializedName("ParameterSaveData2")
    private String parameterSaveData2;

    /**
     * Has a setter but no getter, so outside code can see it only through toString or
     * serialization.
     */
    @Expose
    @SerializedName("Hidden")
    private String hidden;

    @Expose
    @SerializedName("Mandatory")
    private String mandatory;

    @Expose
    @SerializedName("Request")
    private String request;

    @Expose
    @SerializedName("ParameterRequestName")
    private String parameterRequestName;


    private int position;
    /**
     * Raw list: nothing here fixes the element type, so readers cast each element themselves.
     */
    private ArrayList selectItems;

    /**
     * Builds an item with only its id set, which is enough for equals and hashCode to match it
     * against parsed items with the same id.
     */
    public SectionItem(long id) {
        this.id = id;
    }

    public void setSelectItems(ArrayList selectItems) {
        this.selectItems = selectItems;
    }

    public String getDataType() {
        return dataType;
    }

    public long getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getMandatory() {
        return mandatory;
    }

    public int getPosition() {
        return position;
    }

    public String getParameterRequestName() {
        return parameterRequestName;
    }

    public String getParameterSaveData2() {
        return parameterSaveData2;
    }

    public String getParameterSaveData() {
        return parameterSaveData;
    }

    public String getParameterSaveName() {
        return parameterSaveName;
    }

    public String getParameterSaveName2() {
        return parameterSaveName2;
    }

    public String getParent() {
        return parent;
    }

    public String getRequest() {
        return request;
    }

    public ArrayList getSelectItems() {
        return selectItems;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setParameterRequestName(String parameterRequestName) {
        this.parameterRequestName = parameterRequestName;
    }

    public void setParameterSaveData2(String parameterSaveData2) {
        this.parameterSaveData2 = parameterSaveData2;
    }

    public void setParameterSaveData(String parameterSaveData) {
        this.parameterSaveData = parameterSaveData;
    }

    public void setParameterSaveName(String parameterSaveName) {
        this.parameterSaveName = parameterSaveName;
    }

    public void setParameterSaveName2(String parameterSaveName2) {
        this.parameterSaveName2 = parameterSaveName2;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    /**
     * Leaves id at 0 until setId runs, so all items built this way and not yet given an id are
     * equal to one another.
     */
    public SectionItem() {

    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if(!(obj instanceof SectionItem)) return false;

        SectionItem another = (SectionItem) obj;

        // Items are equal when their ids match
        if (this.id != another.id) return false;

        return true;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same mix as
     * Long.hashCode. For id 4294967298 (high half 1, low half 2) it gives 1 ^ 2 = 3. Equal ids
     * always give equal hashes, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Prints all twelve JSON fields plus the choice list, which shows through
        // ArrayList.toString, but not position; null fields print as null.
        return "SectionItem{" +
                "id=" + id +
                ", labelName='" + labelName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", parent='" + parent + '\'' +
                ", parameterSaveName='" + parameterSaveName + '\'' +
                ", parameterSaveData='" + parameterSaveData + '\'' +
                ", parameterSaveName2='" + parameterSaveName2 + '\'' +
                ", parameterSavaData2='" + parameterSaveData2 + '\'' +
                ", hidden='" + hidden + '\'' +
                ", mandatory='" + mandatory + '\'' +
                ", request='" + request + '\'' +
                ", parameterRequestName='" + parameterRequestName + '\'' +
                ", selectItemArrayList=" + selectItems +
                '}';
    }
}
