/*
 * Models one notification as Gson reads it from the server, plus three local flags without a
 * @SerializedName: checked, editMode and toDelete. The class is Serializable, so Java
 * serialization can write a message whole, and clone builds a separate copy. equals and hashCode
 * cover exactly the same fields and both leave out attach, so they stay consistent with each
 * other, but both include the mutable flags.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Message implements Serializable, Cloneable {

    private boolean toDelete; //indicare se il messaggio deve essere cancellato oppure no.
    @SerializedName("EmployeeId")
    @Expose
    private String employeeId;

    @SerializedName("PkNotification")
    @Expose
    private String idNotification;

    @SerializedName("Object") //titolo
    @Expose
    private String title;

    @SerializedName("DescriptionB")
    private String text;

    @SerializedName("Description") //dove andiamo a salvare il long text
    @Expose
    private String longText;

    @SerializedName("Color")
    @Expose
    private String color;

    /**
     * A plain int, so a missing "Reply" key leaves 0.
     */
    @SerializedName("Reply")
    @Expose
    private int reply;

    @SerializedName("Date")
    @Expose
    private String date;

    /**
     * Has no annotation, so Gson maps it under its own field name. For Java serialization, every
     * element it holds must itself be Serializable.
     */
    private ArrayList attachments;

    /**
     * Read from "aAttachment" and left out of equals and hashCode, so two messages that differ
     * only here compare equal.
     */
    @SerializedName("aAttachment")
    private int attach;

    @SerializedName("Hour")
    @Expose
    private String hour;

    @SerializedName("TypeNotification")
    @Expose
    private String notificationType;

    @SerializedName("AlreadyRead")
    @Expose
    private String read;

    private boolean checked; //serve a rappresentare la scelta del messaggio

    private boolean editMode; //serve a indicare la modalità di editing

    public void setLongText(String longText) {
        this.longText = longText;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public int getAttach() {
        return attach;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public String getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getHour() {
        return hour;
    }

    public String getIdNotification() {
        return idNotification;
    }

    public String getLongText() {
        return longText;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getRead() {
        return read;
    }

    public int getReply() {
        return reply;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setIdNotification(String idNotification) {
        this.idNotification = idNotification;
    }

    /**
     * Builds a new Message field by field, and null strings become "" in the copy. text,
     * attachments and attach are copied as they are; the copy shares the attachments list.
     */
    @Override
    public Object clone() {

        // Built with new rather than super.clone, so the result is always exactly a Message and no
        // CloneNotSupportedException can arise.
        Message message = new Message();

        message.setChecked(isChecked());
        // Because nulls become "", a copy can differ from its source. With title null, the copy's
        // title is "", so original.equals(copy) returns false.
        message.setColor(getColor() != null ? getColor() : "");
        message.setDate(getDate() != null ? getDate() : "");
        message.setTitle(getTitle() != null ? getTitle() : "");
        message.setEditMode(isEditMode());
        message.setEmployeeId(getEmployeeId() != null ? getEmployeeId() : "");
        message.setHour(getHour() != null ? getHour() : "");
        message.setIdNotification(getIdNotification() != null ? getIdNotification() : "");
        message.setLongText(getLongText() != null ? getLongText() : "");
        message.setRead(getRead() != null ? getRead() : "");
        message.setReply(getReply());
        message.setNotificationType(getNotificationType() != null ? getNotificationType() : "");
        message.setToDelete(isToDelete());
        // text has no setter, so it is copied by direct field access and a null stays null, unlike
        // the string fields above.
        message.text = text;
        message.setAttachments(getAttachments());
        message.attach = attach;
        return message;
    }

    /**
     * Compares every field except attach. This includes checked, editMode and toDelete, so
     * toggling a selection makes two otherwise equal messages unequal. Null fields are equal only
     * to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets an instance of a subclass compare equal to a Message.
        if (o instanceof Message) {

            Message message = (Message) o;

            if (reply != message.reply) return false;
            if (checked != message.checked) return false;
            if (editMode != message.editMode) return false;
            if (toDelete != message.toDelete) return false;
            if (!Objects.equals(employeeId, message.employeeId)) return false;
            if (!Objects.equals(idNotification, message.idNotification)) return false;
            if (!Objects.equals(title, message.title)) return false;
            if (!Objects.equals(text, message.text)) return false;
            if (!Objects.equals(longText, message.longText)) return false;
            if (!Objects.equals(color, message.color)) return false;
            if (!Objects.equals(date, message.date)) return false;
            // ArrayList.equals compares element by element, so two distinct lists with equal
            // contents count as equal.
            if (!Objects.equals(attachments, message.attachments)) return false;
            if (!Objects.equals(hour, message.hour)) return false;
            if (!Objects.equals(notificationType, message.notificationType)) return false;
            if (!Objects.equals(read, message.read)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from employeeId and folds in each further field as 31 * result + hash, in a fixed
        // order. With every object field null, reply 0 and all flags false, the result is 0. With
        // only toDelete true it is 1, and with only editMode true it is 31.
        int result = Objects.hashCode(employeeId);

        result = 31 * result + Objects.hashCode(idNotification);
        result = 31 * result + Objects.hashCode(title);
        result = 31 * result + Objects.hashCode(text);
        result = 31 * result + Objects.hashCode(longText);
        result = 31 * result + Objects.hashCode(color);
        result = 31 * result + reply;
        result = 31 * result + Objects.hashCode(date);
        result = 31 * result + Objects.hashCode(attachments);
        result = 31 * result + Objects.hashCode(hour);
        result = 31 * result + Objects.hashCode(notificationType);
        result = 31 * result + Objects.hashCode(read);
        // Because checked, editMode and toDelete are hashed, flipping one while the message is in
        // a HashSet or is a HashMap key changes its hash, and the entry can no longer be found.
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (editMode ? 1 : 0);
        result = 31 * result + (toDelete ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // attach is printed but attachments is not.
        return "Message{" +
                "employeeId='" + employeeId + '\'' +
                ", idNotification='" + idNotification + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", longText='" + longText + '\'' +
                ", color='" + color + '\'' +
                ", reply=" + reply +
                ", date='" + date + '\'' +
                ", attach = " + attach +
                ", hour='" + hour + '\'' +
                ", notificationType='" + notificationType + '\'' +
                ", read='" + read + '\'' +
                ", checked=" + checked +
                ", editMode=" + editMode +
                ", toDelete=" + toDelete +
                '}';
    }
}
