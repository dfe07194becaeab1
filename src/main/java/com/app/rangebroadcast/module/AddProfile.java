package com.app.rangebroadcast.module;

/**
 * A Firestore "Profiles" document: the fields the needs list shows; the other arguments are not kept.
 */
public class AddProfile {
    private String name;
    private String mobile;
    private String needs;
    private Double latitude;
    private Double longitude;

    public AddProfile(String id, String name, String mobile, String email, String gender, String dob,
                      String inversary, String city, String needs, String image, Double latitude, Double longitude) {
        this.name = name;
        this.mobile = mobile;
        this.needs = needs;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNeeds() {
        return needs;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
