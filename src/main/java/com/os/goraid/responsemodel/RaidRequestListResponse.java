/*
 * Models the reply listing raid invitations the caller has received: a status, a message and a
 * list of entries. Each entry ties a request id to a raid id, the gym name, the raid start time
 * and the inviter's name and picture. Every entry value is a string read through a getter.
 */
package com.os.goraid.responsemodel;

import java.util.List;

/**
 * raids_request_list: pending raid invitations received; names and image are the inviter's.
 */
public class RaidRequestListResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
        /**
         * Null if the reply omits data; check before iterating.
         */
        private List<DataBean> data;

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * request_id and raid_id are separate values, both kept as strings.
             */
            private String request_id;
            private String raid_id;
            private String gym_name;
            /**
             * "yyyy-MM-dd HH:mm:ss", the raid start.
             */
            private String raid_on;
            private String first_name;
            private String last_name;
            private String image;

            public String getRequest_id() {
                return request_id;
            }

            public String getRaid_id() {
                return raid_id;
            }

            public String getGym_name() {
                return gym_name;
            }

            /**
             * Returned as unparsed text; callers parse it themselves, for example with a
             * SimpleDateFormat of the matching pattern.
             */
            public String getRaid_on() {
                return raid_on;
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
