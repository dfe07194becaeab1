package com.app.rangebroadcast.module;

/**
 * A call log row.
 */
public class Log {
    private String name;
    private String number;
    private String datetime;
    private String calltype;

    public Log(String name, String number, String datetime, String calltype) {
        this.name = name;
        this.number = number;
        this.datetime = datetime;
        this.calltype = calltype;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getCalltype() {
        return calltype;
    }
}
