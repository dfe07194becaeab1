package com.app.rangebroadcast.module.models;

/**
 * A places search answer; only the type is named (NearBusiness's unused field).
 */
public class MyPlaces {
}
