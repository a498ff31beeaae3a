/*
 * Unwraps the Response object of a JSON reply into a CommentResponse, which its getter returns.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.SerializedName;

public class WsCommentResponse {
    @SerializedName("Response")
    private CommentResponse response;

    public CommentResponse getResponse() {
        return response;
    }

}
