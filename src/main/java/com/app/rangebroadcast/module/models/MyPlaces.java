package com.app.rangebroadcast.module.models;

import java.util.List;

/**
 * A places search answer, read with Gson.
 */
public class MyPlaces {
    private List<Results> results;
}
