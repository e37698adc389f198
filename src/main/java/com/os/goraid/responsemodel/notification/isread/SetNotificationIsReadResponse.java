/*
 * Gson model of the mark-as-read reply: the response object carries only an int status and a
 * message, with no data.
 */
package com.os.goraid.responsemodel.notification.isread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * read_notification: status and message only.
 */
public class SetNotificationIsReadResponse {
    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("status")
        @Expose
        private int status;
        @SerializedName("message")
        @Expose
        private String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
