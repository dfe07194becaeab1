package com.app.rangebroadcast.module;

/**
 * One Firestore "Businesses" document, with its document id.
 */
public class AddBusinessModel {
    private String id;
    private String businessName;
    private String businessAddress;
    private String btypeId;
    private String businesstypeName;
    private String mobile;
    private String city;
    private String website;
    private String onlineStatus;
    private String payment;
    private String image;
    private Double latitude;
    private Double longitude;
    private int status;
    private int isrequest;
    private String customers;
    private String time;
    private String expiration_date;
    private boolean is_send_via_enable;

    public AddBusinessModel(String id, String businessName, String businessAddress, String btypeId, String businesstypeName,
                            String mobile, String city, String website, String onlineStatus, String payment, String image,
                            Double latitude, Double longitude, int status, int isrequest, String customers, String time,
                            String expiration_date, boolean is_send_via_enable) {
        this.id = id;
        this.businessName = businessName;
        this.businessAddress = businessAddress;
        this.btypeId = btypeId;
        this.businesstypeName = businesstypeName;
        this.mobile = mobile;
        this.city = city;
        this.website = website;
        this.onlineStatus = onlineStatus;
        this.payment = payment;
        this.image = image;
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
        this.isrequest = isrequest;
        this.customers = customers;
        this.time = time;
        this.expiration_date = expiration_date;
        this.is_send_via_enable = is_send_via_enable;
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
