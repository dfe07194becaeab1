package com.app.rangebroadcast.module;

public class SimpleContact {
    private String name;
    private String number;

    public SimpleContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
