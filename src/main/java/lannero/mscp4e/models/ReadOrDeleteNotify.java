/*
 * Request body carrying delete and alreadyRead as strings under lowercase keys. The no-argument
 * constructor leaves both null, and Gson by default omits null fields when it writes.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.SerializedName;

public class ReadOrDeleteNotify {

    @SerializedName("delete")
    private String delete;

    @SerializedName("alreadyRead")
    private String alreadyRead;

    public ReadOrDeleteNotify(String delete, String alreadyRead) {
        this.delete = delete;
        this.alreadyRead = alreadyRead;
    }

    public ReadOrDeleteNotify() {

    }
}
