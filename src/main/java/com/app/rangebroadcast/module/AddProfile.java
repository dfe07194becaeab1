package com.app.rangebroadcast.module;

/**
 * One Firestore "Profiles" document, with its document id.
 */
public class AddProfile {
    private String id;
    private String name;
    private String mobile;
    private String email;
    private String gender;
    private String dob;
    private String inversary;
    private String city;
    private String needs;
    private String image;
    private Double latitude;
    private Double longitude;

    public AddProfile(String id, String name, String mobile, String email, String gender, String dob,
                      String inversary, String city, String needs, String image, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.gender = gender;
        this.dob = dob;
        this.inversary = inversary;
        this.city = city;
        this.needs = needs;
        this.image = image;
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
