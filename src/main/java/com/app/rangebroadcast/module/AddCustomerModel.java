package com.app.rangebroadcast.module;

/**
 * A saved customer, written to Firestore "CustomersList" by its field names.
 */
public class AddCustomerModel {
    public String b_id;
    public String name;
    public String number;
    public String date;

    public AddCustomerModel(String b_id, String name, String number, String date) {
        this.b_id = b_id;
        this.name = name;
        this.number = number;
        this.date = date;
    }
}
