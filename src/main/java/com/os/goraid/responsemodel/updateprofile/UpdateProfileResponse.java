/*
 * Models the profile update reply: an int status, a message and one data object with the saved
 * first name, last name and image. Here data is a single object rather than a list, unlike the
 * profile view reply, and all fields are read through getters only.
 */
package com.os.goraid.responsemodel.updateprofile;

/**
 * update_profile: data is the stored profile.
 */
public class UpdateProfileResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
        /**
         * Null if the reply omits it; check before reading the saved name and image.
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
            private String first_name;
            private String last_name;
            private String image;

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getImage() {
                return image;
            }
        }
    }
}
