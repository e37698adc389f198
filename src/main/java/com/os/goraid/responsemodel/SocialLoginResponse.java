/*
 * Models a reply made of an int status, a message and one data object carrying the caller's id,
 * access token, names, email, image, notification setting and purchase flag. Here data is a single
 * object rather than a list; for the calls that send no data it stays null, so only status and
 * message apply.
 */
package com.os.goraid.responsemodel;

/**
 * social_login, and the status/message answer of friend_request_process and
 * raid_request_process (which send no data).
 */
public class SocialLoginResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
        /**
         * A single object, not a list as in most other replies; null when the reply carries none.
         */
        private DataBean data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String user_id;
            /**
             * Held as plain text; this class only stores the token and exposes it through a
             * getter.
             */
            private String access_token;
            private String first_name;
            private String last_name;
            private String email;
            private String image;
            /**
             * "1" when notifications are on.
             */
            private String notification;
            /**
             * 1 when ads were removed.
             */
            private int is_purchased;

            public String getUser_id() {
                return user_id;
            }

            public String getAccess_token() {
                return access_token;
            }

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getEmail() {
                return email;
            }

            public String getImage() {
                return image;
            }

            /**
             * Compare as text, e.g. "1".equals(getNotification()), since the value is a string and
             * may be null.
             */
            public String getNotification() {
                return notification;
            }

            /**
             * An int, so a reply without the key reads as 0, the same as ads not removed.
             */
            public int getIs_purchased() {
                return is_purchased;
            }
        }
    }
}
