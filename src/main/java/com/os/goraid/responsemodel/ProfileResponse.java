/*
 * Models the profile-view reply in three nested levels: the outer wrapper, a status/message/data
 * bean, and profile entries. Each profile entry holds the user's name, image, three user counts
 * and a list of buddy entries. Fields are private with getters only and carry no @SerializedName,
 * so their values arrive only from outside this code, such as a JSON mapper matching the field
 * names themselves. Renaming a field would therefore stop it being filled.
 */
package com.os.goraid.responsemodel;

import java.util.List;

/**
 * profile_view: data[0] is the caller's profile with counts and buddies.
 */
public class ProfileResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
        /**
         * A list although the profile is expected at index 0; guard against null or empty before
         * reading it.
         */
        private List<DataBean> data;

        /**
         * The int status (1 = success) under the name the callers use.
         */
        public int isStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String first_name;
            private String last_name;
            private String image;
            /**
             * total_user, near_user and active_user are plain ints, so a missing key leaves 0
             * rather than null.
             */
            private int total_user;
            private int near_user;
            private int active_user;
            /**
             * Buddy list; unlike the int counts it is null when the key is absent, so check before
             * iterating.
             */
            private List<FriendBean> friend;

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getImage() {
                return image;
            }

            public int getTotal_user() {
                return total_user;
            }

            public int getNear_user() {
                return near_user;
            }

            public int getActive_user() {
                return active_user;
            }

            public List<FriendBean> getFriend() {
                return friend;
            }

            /**
             * One buddy: an id plus the same name and image fields the profile itself has.
             */
            public static class FriendBean {
                private String id;
                private String first_name;
                private String last_name;
                private String image;

                public String getId() {
                    return id;
                }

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
}
