package com.app.rangebroadcast.module.models;

import java.util.List;

/**
 * One place of a places search answer, read with Gson.
 */
public class Results {
    private String name;
    private String vicinity;
    private List<String> types;
    private Photos[] photos;
    private Geometry geometry;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public List<String> getTypes() {
        return types;
    }

    public Photos[] getPhotos() {
        return photos;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        private String lat;
        private String lng;

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
