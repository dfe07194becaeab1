/*
 * A ContentProvider answers both the contacts and the call-log authorities from one in-memory
 * SQLite database. The app's contact reads, PhoneLookup queries, raw-contact and Data inserts,
 * deletes and call-log reads therefore all meet the same rows. Table c holds one row per raw
 * contact, with its name and number beside it; table calls holds the log. install must run first,
 * because setupContentProvider calls onCreate, which makes the tables. Tests then seed rows
 * through add and call and read them back through all and nameOf.
 */
package com.app.rangebroadcast;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts and call log: a row a raw contact (with its name and number), a row a call. */
public class TestPhone extends ContentProvider {
    /**
     * Made by onCreate with create(null): an in-memory database that lives only as long as this
     * provider.
     */
    SQLiteDatabase db;

    /** One TestPhone, answering ContactsContract's and CallLog's authorities. */
    static TestPhone install() {
        TestPhone phone = Robolectric.setupContentProvider(TestPhone.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, phone);
        return phone;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // contact_id mirrors _id. Both data1 and number hold the phone number, so a query on
        // either column matches.
        db.execSQL("create table c (_id integer primary key, contact_id integer, account_type text, account_name text,"
                + " display_name text, data1 text, number text)");
        db.execSQL("create table calls (name text, number text, date integer, type integer)");
        return true;
    }

    void add(String accountType, String name, String number) {
        ContentValues v = new ContentValues();
        v.put("account_type", accountType);
        v.put("display_name", name);
        v.put("data1", number);
        v.put("number", number);
        insert(ContactsContract.RawContacts.CONTENT_URI, v);
    }

    void call(String name, String number, long date, int type) {
        // Written straight to the table, without any Uri.
        db.execSQL("insert into calls values (?, ?, ?, ?)", new Object[]{name, number, date, type});
    }

    /** "name|number" of every contact, oldest first. */
    List<String> all() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select display_name, number from c order by _id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1));
            }
        }
        return rows;
    }

    /** The name saved with this number, else null. */
    String nameOf(String number) {
        try (Cursor c = db.rawQuery("select display_name from c where number = ?", new String[]{number})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The call log, the raw contacts, their phone rows, or PhoneLookup: the contacts with that number. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A PhoneLookup Uri ends in the number (…/phone_lookup/<number>). The caller's selection
        // is replaced by a match on the number column.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            selection = "number = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        // Any other contacts Uri, raw contacts and Data alike, reads table c with the caller's
        // projection, selection and order.
        return db.query(uri.getAuthority().equals(CallLog.AUTHORITY) ? "calls" : "c", projection, selection, args, null, null, order);
    }

    /** A raw contact, or a Data row: the name or the phone number of its raw contact. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores the values as given, then sets contact_id to the new _id, so each raw contact is
        // its own contact.
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            long id = db.insert("c", null, values);
            db.execSQL("update c set contact_id = _id where _id = ?", new Object[]{id});
            return ContentUris.withAppendedId(uri, id);
        }
        // Any other Uri is taken as a Data row that updates the raw contact named by
        // RAW_CONTACT_ID. A Phone mimetype fills both number columns; any other mimetype sets the
        // name. The Uri passed in is returned.
        ContentValues row = new ContentValues();
        String value = values.getAsString(ContactsContract.Data.DATA1);
        if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            row.put("data1", value);
            row.put("number", value);
        } else {
            row.put("display_name", value);
        }
        db.update("c", row, "_id = ?", new String[]{values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
        return uri;
    }

    /** Raw contacts by selection. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Ignores the Uri; the selection applies to table c.
        return db.delete("c", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Keeps no updates and always reports 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
