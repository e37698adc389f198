package com.os.goraid.responsemodel;

import java.util.List;

/**
 * friend_request_list: pending buddy requests received; names and image are the sender's.
 */
public class BuddyRequestListResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int status;
        private String message;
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
            private String request_id;
            private String first_name;
            private String last_name;
            private String image;

            public String getRequest_id() {
                return request_id;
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
