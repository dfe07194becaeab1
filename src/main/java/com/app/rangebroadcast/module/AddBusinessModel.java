package com.app.rangebroadcast.module;

/**
 * A Firestore "Businesses" document: the fields the lists show; the other arguments are not kept.
 */
public class AddBusinessModel {
    private String businessName;
    private String businessAddress;
    private String businesstypeName;
    private String mobile;
    private String onlineStatus;
    private String image;
    private Double latitude;
    private Double longitude;
    private int status;

    public AddBusinessModel(String id, String businessName, String businessAddress, String btypeId, String businesstypeName,
                            String mobile, String city, String website, String onlineStatus, String payment, String image,
                            Double latitude, Double longitude, int status, int isrequest, String customers, String time,
                            String expiration_date, boolean is_send_via_enable) {
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.businesstypeName = businesstypeName;
        this.mobile = mobile;
        this.onlineStatus = onlineStatus;
        this.image = image;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public String getBusinesstypeName() {
        return businesstypeName;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStatus() {
        return status;
    }
}
