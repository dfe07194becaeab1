package com.app.rangebroadcast.util;

public class Constant {
    public static final String WHATSAPP = "com.whatsapp";
    public static final String WHATSAPP_FOR_BUSINESS = "com.whatsapp.w4b";
}
