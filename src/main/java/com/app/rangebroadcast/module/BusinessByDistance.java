package com.app.rangebroadcast.module;

import java.util.List;

/**
 * The backend's answer to BusinessLists/getBusinessListByDistance, read with Gson.
 */
public class BusinessByDistance {

    public static class Response {
        private String message;
        private List<DataItem> data;

        public String getMessage() {
            return message;
        }

        public List<DataItem> getData() {
            return data;
        }
    }

    public static class DataItem {
        private String name;
        private String address;
        private String city;
        private String distance;
        private String onlineStatus;
        private String photoUrl;
        private String contactNumber;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistance() {
            return distance;
        }

        public String getOnlineStatus() {
            return onlineStatus;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getContactNumber() {
            return contactNumber;
        }
    }
}
