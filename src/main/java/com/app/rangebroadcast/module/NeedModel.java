package com.app.rangebroadcast.module;

/**
 * The "needs" JSON of a profile, read with Gson.
 */
public class NeedModel {
    private String category_id;
    private String titel;
    private String dec;
    private String status;

    public String getCategory_id() {
        return category_id;
    }

    public String getTitel() {
        return titel;
    }

    public String getDec() {
        return dec;
    }

    public String getStatus() {
        return status;
    }
}
