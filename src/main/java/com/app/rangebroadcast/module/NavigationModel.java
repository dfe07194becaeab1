package com.app.rangebroadcast.module;

/**
 * A side menu row: status 0 is an item, any other value a group heading.
 */
public class NavigationModel {
    private String name;
    private int status;

    public NavigationModel(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
