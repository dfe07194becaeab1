package com.app.rangebroadcast.module.models;

public class Photos {
    private String photo_reference;

    public String getPhoto_reference() {
        return photo_reference;
    }
}
