/*
 * Holds fixed strings used across the networking code: server base URLs, document viewer URLs,
 * list filter names, request field names, HTTP header names and values, and flag names. Everything
 * is a public static final String constant, so the values are inlined where used and never change
 * at run time.
 */
package com.app.rangebroadcast.net;

public class APIConstants {
    /**
     * Ends with a slash, which Retrofit needs for a base URL. Relative endpoint paths are then
     * added under it.
     */
    public static final String BASE_URL = "https://api.rangebroadcast.example/";
    /**
     * The trailing slash lets a file name be appended directly to make a full image URL.
     */
    public static final String IMAGELOAD_BASE_URL = "https://api.rangebroadcast.example/img/business/";

    /**
     * Wraps the PDF location in a Google Docs viewer URL, so a browser or web view shows the PDF
     * instead of downloading it.
     */
    public static final String TERMS_OF_SERVICE = "https://docs.google.com/viewer?url=http://api.rangebroadcast.example/TermsOfUse/Final_App_ToS.pdf";
    public static final String PRIVACY_POLICY = "https://docs.google.com/viewer?url=http://api.rangebroadcast.example/PrivacyPolicy/Final_Privacy_Policy.pdf";

    /**
     * List filter names, sent as plain text.
     */
    public static final String ALL = "all";
    public static final String RECENT = "recent";
    public static final String STARED = "stared";
    public static final String RESPONDED = "responded";
    public static final String ARCHIVED = "archived";

    /**
     * Matches the "mobile_number" form field used by the registration calls.
     */
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String BUSINESS_VERIFIED = "is_business_verified";


    public static final String TOKEN = "token";
    public static final String DATA = "data";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    /**
     * Ends with a space, so joining it with a token gives a header value like "Bearer abc".
     */
    public static final String BEARER = "Bearer ";
    public static final String PROFILE_ID = "profile_id";

    public static final String GOOGLE_URL = "google_url";
    public static final String PLACE_ID = "place_id";
    public static final String BUSINESS_NAME = "business_name";
    public static final String BUSINESS_ID = "business_id";
    /**
     * Header name and value pairs: Accept or Content-Type with a media type, and Authorization
     * with the BEARER prefix.
     */
    public static final String ACCEPT = "Accept";
    public static final String APPLICATIONJSON = "application/json";
    public static final String CONTENTTYPE = "Content-Type";
    public static final String X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String AUTHORIZATION = "Authorization";

    public static final String ID="id";
    public static final String COUNTER="counter";
    public static final String RefreshCounter="refresh_counter";
    public static final String PERSONAL_MOBILE_NUMBER="personal_mobile_number";

    /**
     * Flag names written in lowercase, in the same style as the other constant values.
     */
    public static final String ISVALIDLOGIN="isvalidlogin";
    public static final String FEEDBACKID="feedbackid";
    public static final String FEEDBACK="feedback";
    public static final String ISREMEMBERME = "isrememberme";
    public static final String ISLOGINVIAFACEBOOK = "isloginviafacebook";
    public static final String ISACCOUNT_TYPE_SELECTED = "isaccount_type_selected";
    public static final String ISPROFILE_SETUP_DONE= "isprofile_setup_done";

    public static final String NAME="name";
    public static final String PHONE="phone";
    public static final String PASSWORD = "password";
    public static final String PLACEID="placeId";
    public static final String COUNTRY="country";
    public static final String POSTCODE="postcode";
    public static final String ADDRESS="address";
    public static final String EMAIL="email";
    public static final String GOOGLEURL="googleURL";
    public static final String ACCESSTOKEN="accesstoken";
    public static final String BUSINESSNAME="businessname";

}
