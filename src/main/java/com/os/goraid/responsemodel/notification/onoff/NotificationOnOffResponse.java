/*
 * Gson model of the notification toggle reply. The outer status is an int result code, while the
 * nested Data status is the stored setting as text. The two share the JSON key name status but sit
 * at different levels of the reply.
 */
package com.os.goraid.responsemodel.notification.onoff;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * notification_onoff: data echoes the stored state.
 */
public class NotificationOnOffResponse {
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
        @SerializedName("data")
        @Expose
        private Data data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        /**
         * "on" or "off".
         */
        @SerializedName("status")
        @Expose
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
