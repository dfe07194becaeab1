package com.app.rangebroadcast.module;

/**
 * A story tile, or a month header when section is true.
 */
public class SectionImage {
    public int id;
    public String image;
    public String title;
    public boolean section;

    public SectionImage(String image, String title, boolean section) {
        this.image = image;
        this.title = title;
        this.section = section;
    }

    public SectionImage(int id, String image, String title, boolean section) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.section = section;
    }
}
