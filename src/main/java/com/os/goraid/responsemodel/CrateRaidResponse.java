/*
 * Holds the reply to raid creation: an int status, a message and a list of strings, read through
 * getters only, with no setters.
 */
package com.os.goraid.responsemodel;

import java.util.List;

/**
 * create_raid: data[0] is the new raid id, a JSON string.
 */
public class CrateRaidResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
        /**
         * Never assigned in this class, so it stays null unless the reply filled it; check null
         * and size before reading index 0.
         */
        private List<String> data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public List<String> getData() {
            return data;
        }
    }
}
