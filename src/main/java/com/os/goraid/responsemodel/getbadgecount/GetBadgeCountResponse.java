/*
 * Gson model of the unread-count reply: response holds an int status and a list of entries whose
 * single field is the count as a string. Unlike the other wrappers it has no message field.
 */
package com.os.goraid.responsemodel.getbadgecount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * bedge_count (sic): data[0] holds the unread notification count.
 */
public class GetBadgeCountResponse {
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
        @SerializedName("data")
        @Expose
        private List<Datum> data;

        public int getStatus() {
            return status;
        }

        public List<Datum> getData() {
            return data;
        }
    }

    public static class Datum {
        /**
         * A decimal string, "0" when nothing is unread.
         */
        @SerializedName("bedge_count")
        @Expose
        private String bedgeCount;

        /**
         * Parse with Integer.parseInt before comparing, e.g. "3" gives 3; parseInt throws on null
         * or non-numeric text.
         */
        public String getBedgeCount() {
            return bedgeCount;
        }
    }
}
