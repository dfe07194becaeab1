package com.app.rangebroadcast.net.remotes;

/**
 * Retrofit interface for the places calls; no screen makes one.
 */
public interface GoogleApiService {
}
