/*
 * Models the reply of two squad-list calls: status, message and a list of raid entries. Each entry
 * carries raid id, gym name, start time, owner id, a going count and the caller's going flag.
 * Entries are Parcelable so they can be put in an Intent. Writing and reading move the six fields
 * in one fixed order, four strings and then two ints, and the two sides must stay in step.
 */
package com.os.goraid.responsemodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * squad_list and avail_squad_list.
 */
public class SquadListResponse {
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

        /**
         * Parcelable so it can go to SquadDetailActivity under Constant.SQUAD.
         */
        public static class DataBean implements Parcelable {
            private String raid_id;
            private String gym_name;
            /**
             * "yyyy-MM-dd HH:mm:ss", the raid start.
             */
            private String raid_on;
            private String owner_id;
            /**
             * Both counters are ints, so absent keys read as 0; is_going here is an int, unlike
             * the string flag in the gym raid model.
             */
            private int total_goings;
            private int is_going;

            /**
             * Empty constructor; fields stay null or 0 until filled from outside.
             */
            public DataBean() {
            }

            /**
             * Reads fields in the exact order writeToParcel wrote them; readString gives back null
             * for a null written string, so nulls survive the round trip.
             */
            protected DataBean(Parcel in) {
                raid_id = in.readString();
                gym_name = in.readString();
                raid_on = in.readString();
                owner_id = in.readString();
                total_goings = in.readInt();
                is_going = in.readInt();
            }

            public String getRaid_id() {
                return raid_id;
            }

            public String getGym_name() {
                return gym_name;
            }

            public String getRaid_on() {
                return raid_on;
            }

            public String getOwner_id() {
                return owner_id;
            }

            public int getTotal_goings() {
                return total_goings;
            }

            public int getIs_going() {
                return is_going;
            }

            @Override
            public int describeContents() {
                // 0 declares that the object holds no file descriptors.
                return 0;
            }

            /**
             * The order must match DataBean(Parcel).
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Strings first, then ints; reordering only one side would shift every later read
                // onto the wrong field.
                dest.writeString(raid_id);
                dest.writeString(gym_name);
                dest.writeString(raid_on);
                dest.writeString(owner_id);
                dest.writeInt(total_goings);
                dest.writeInt(is_going);
            }

            /**
             * Android looks up this static field by the exact name CREATOR to rebuild DataBean
             * objects from a Parcel, calling the Parcel constructor for each one.
             */
            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };
        }
    }
}
