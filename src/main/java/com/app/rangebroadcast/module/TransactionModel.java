package com.app.rangebroadcast.module;

/**
 * A withdrawal request: status "0", "1" or "2".
 */
public class TransactionModel {
    private String referral_id;
    private String payment_method;
    private String amount;
    private String date;
    private String status;

    public String getReferral_id() {
        return referral_id;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
