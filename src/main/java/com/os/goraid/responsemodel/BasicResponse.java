package com.os.goraid.responsemodel;

/**
 * Envelope with status and message only.
 */
public class BasicResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }
}
