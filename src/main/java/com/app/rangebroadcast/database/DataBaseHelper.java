/*
 * Keeps the app's local SQLite store of contacts and of two separate image-story lists, and copies
 * that store out to external storage and back. The readers getListItem, getimges and
 * getbusiness_imges each open the shared mDatabase handle with openDatabase, query, and close it
 * again with closeDatabase. Inserts and deletes open their own handle and close it right away. The
 * two story readers build a flat list for a sectioned view: for each month, in calendar order, a
 * header entry whose title adds a year parsed by getyear, then one entry per stored story of that
 * month. exportDB and importDB copy the raw database file byte for byte, so the schema created in
 * onCreate goes with the backup.
 */
package com.app.rangebroadcast.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.Contact;
import com.app.rangebroadcast.module.SectionImage;
import com.app.rangebroadcast.module.SimpleContact;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataBaseHelper  extends SQLiteOpenHelper {

    /**
     * File name under the app's databases directory; getDatabasePath in exportDB and importDB
     * resolves this same name, so backup and restore act on exactly the file the helper opens.
     */
    public static final String DBNAME = "radardb.sqlite";
    /**
     * Static and null until setDbLocation runs; it holds the directory only, without DBNAME
     * appended.
     */
    public static String DBLOCATION;
    /**
     * Used for getDatabasePath and for the Toast messages shown by the backup and restore methods.
     */
    private Context mContext;
    /**
     * Handle shared by openDatabase, closeDatabase and the three read methods; each openDatabase
     * call replaces it with a newly opened database.
     */
    SQLiteDatabase mDatabase;

    public DataBaseHelper(Context context) {
        // Version 5 makes SQLiteOpenHelper call onCreate for a new file and onUpgrade for a file
        // with a lower stored version; the first getWritableDatabase or getReadableDatabase call
        // triggers either one.
        super(context, DBNAME, null, 5);
        this.mContext = context;
    }

    public static void setDbLocation(Context context) {
        // Builds the path from the package name, e.g. package com.example.app gives
        // /data/data/com.example.app/databases/; the methods here locate the file with
        // getDatabasePath instead.
        DBLOCATION = "/data/data/" + context.getPackageName() + "/databases/";
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // getListItem reads contacts by position (0 id, 1 contact_name, 2 number), so these
        // columns must keep their order and favorite must stay after them. AUTOINCREMENT stops
        // SQLite from reusing the id of a deleted contact.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS contacts (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,contact_name STRING DEFAULT Unknown,number TEXT NOT NULL,favorite BOOLEAN DEFAULT false)");
        // The story readers read img at index 1 and _date at index 3 and filter on posting_date,
        // so the column order here fixes those indexes; posting_date holds a month name, while
        // _date holds the full date string.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS my_stories (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,img TEXT,posting_date TEXT,_date TEXT)");
        // Same columns in the same order as my_stories, so getbusiness_imges can use the same
        // index-based reads.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS my_business_stories (id INTEGER PRIMARY KEY AUTOINCREMENT,img TEXT,posting_date TEXT,_date TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Only creates tables that are missing; existing tables and their rows stay as they are,
        // so a changed column list in onCreate is not applied to a table that already exists.
        onCreate(sqLiteDatabase);
    }

    public void openDatabase() {
        // The helper's close() first shuts any database it currently has open, including one
        // opened by the insert or remove methods; getWritableDatabase then opens a fresh handle,
        // creating or upgrading the file first if needed.
        close();
        mDatabase = getWritableDatabase();
    }

    public void closeDatabase() {
        // Null only when openDatabase has never been called on this instance.
        if (mDatabase != null) {
            mDatabase.close();
        }
    }


    /**
     * Returns one Contact(id, name, number) per row, in SQLite's unspecified row order; favorite
     * is not read.
     */
    public List<Contact> getListItem() {


        List<Contact> contacts = new ArrayList<>();

        openDatabase();
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM contacts", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop does
        // not run and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String number = cursor.getString(2);

            contacts.add(new Contact(id, name, number));

            cursor.moveToNext();
        }
        cursor.close();
        // Each call opens and closes the database, so the returned list holds no link to the
        // cursor or the database.
        closeDatabase();

        return contacts;
    }




    // Stories grouped by month: a header item with month and year, followed by the month's stories.
    public ArrayList<SectionImage> getimges() {
        ArrayList<SectionImage> stories = new ArrayList<>();

        // One handle serves all twelve month queries and stays open until every cursor has been
        // closed at the end.
        openDatabase();


        // Exact, case-sensitive match on the stored text: rows saved as 'january' or 'Jan' match
        // none of the twelve queries. The blocks run January to December, so the list follows
        // calendar order whatever year a story belongs to.
        Cursor cursorJanuary = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'January' ",null);

        // A month with no rows adds neither a header nor entries.
        if(cursorJanuary.getCount()>0)
        {
            cursorJanuary.moveToFirst();
        String post_date = "";
        // Already true here because getCount was positive; the cursor stays on the first row,
        // which the header reads and the do-while then starts from.
        if(cursorJanuary.moveToFirst()) {
            try {
                // The header year comes from the first returned row's _date only. Example: rows
                // dated 05-01-2021 and 10-01-2022 share one January header, titled with the year
                // of whichever row SQLite returns first.
                post_date = getyear( cursorJanuary.getString(3));
            } catch (ParseException e) {
                // If _date does not parse as dd-MM-yyyy, post_date stays empty and the header
                // reads "January " with a trailing space; the month's rows are still added below
                // it.
                e.printStackTrace();
            }
            // Header entry: empty image, title of month plus year, and flag true; each story entry
            // below is built with flag false.
            stories.add(new SectionImage("", "January "+post_date,true));

        // A do-while because the cursor already sits on the first row; a plain while loop on
        // moveToNext would skip that row.
        do {
            int id = cursorJanuary.getInt(0);
            String image = cursorJanuary.getString(1);
            // Index 3 is _date, passed on unparsed; posting_date (index 2) is not read because
            // every row in this cursor has the same month.
            String post = cursorJanuary.getString(3);

            stories.add(new SectionImage(id, image ,post,false));
        }
            while (cursorJanuary.moveToNext()) ;

    }
    }

        // Each month block repeats the January steps with its own cursor; none is closed until all
        // twelve queries have run.
        Cursor cursorFebruary = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'February' ",null);
        if(cursorFebruary.getCount()>0){
            cursorFebruary.moveToFirst();

            String post_date = "";
            if(cursorFebruary.moveToFirst()) {
                try {
                    post_date = getyear( cursorFebruary.getString(3));


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "February "+post_date,true));

            do {

                int id = cursorFebruary.getInt(0);
                String image = cursorFebruary.getString(1);

                String post = cursorFebruary.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorFebruary.moveToNext()) ;


        }}


        Cursor cursorMarch = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'March' ",null);
        if(cursorMarch.getCount()>0){
            cursorMarch.moveToFirst();

            String post_date = "";
            if(cursorMarch.moveToFirst()) {
                try {
                    post_date = getyear( cursorMarch.getString(3));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "March "+post_date,true));

            do {

                int id = cursorMarch.getInt(0);
                String image = cursorMarch.getString(1);

                String post = cursorMarch.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorMarch.moveToNext()) ;


        }}

        Cursor cursorApril = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'April' ",null);
        if(cursorApril.getCount()>0){
            cursorApril.moveToFirst();

            String post_date = "";
            if(cursorApril.moveToFirst()) {
                try {
                    post_date = getyear( cursorApril.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "April "+post_date,true));

            do {

                int id = cursorApril.getInt(0);
                String image = cursorApril.getString(1);

                String post = cursorApril.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorApril.moveToNext()) ;


        }}




        Cursor cursorMay = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'May' ",null);
        if(cursorMay.getCount()>0){
            cursorMay.moveToFirst();

            String post_date = "";
            if(cursorMay.moveToFirst()) {
                try {
                    post_date = getyear( cursorMay.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "May "+post_date,true));

            do {

                int id = cursorMay.getInt(0);
                String image = cursorMay.getString(1);

                String post = cursorMay.getString(3);
                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorMay.moveToNext()) ;


        }}




        Cursor cursorJune = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'June' ",null);
        if(cursorJune.getCount()>0){
            cursorJune.moveToFirst();

            String post_date = "";
            if(cursorJune.moveToFirst()) {
                try {
                    post_date = getyear( cursorJune.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "June "+post_date,true));

            do {

                int id = cursorJune.getInt(0);
                String image = cursorJune.getString(1);

                String post = cursorJune.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorJune.moveToNext()) ;


        }}






        // The month names are fixed English strings, so stories stored with a month name in
        // another language never appear in this list.
        Cursor cursorJuly = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'July' ",null);
        if(cursorJuly.getCount()>0){
            cursorJuly.moveToFirst();

            String post_date = "";
            if(cursorJuly.moveToFirst()) {
                try {
                    post_date = getyear( cursorJuly.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "July "+post_date,true));
            do {

                int id = cursorJuly.getInt(0);
                String image = cursorJuly.getString(1);

                String post = cursorJuly.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorJuly.moveToNext()) ;


        }}


        Cursor cursorAugust = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'August' ",null);
        if(cursorAugust.getCount()>0){
            cursorAugust.moveToFirst();

            String post_date = "";
            if(cursorAugust.moveToFirst()) {
                try {
                    post_date = getyear( cursorAugust.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "August "+post_date,true));

            do {

                int id = cursorAugust.getInt(0);
                String image = cursorAugust.getString(1);

                String post = cursorAugust.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorAugust.moveToNext()) ;


        }}


        Cursor cursorSeptember = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'September' ",null);
        if(cursorSeptember.getCount()>0){
            cursorSeptember.moveToFirst();

            String post_date = "";
            if(cursorSeptember.moveToFirst()) {
                try {
                    post_date = getyear( cursorSeptember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "September "+post_date,true));

            do {

                int id = cursorSeptember.getInt(0);
                String image = cursorSeptember.getString(1);

                String post = cursorSeptember.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorSeptember.moveToNext()) ;


        }}


        Cursor cursorOctober = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'October' ",null);
        if(cursorOctober.getCount()>0){
            cursorOctober.moveToFirst();

            String post_date = "";
            if(cursorOctober.moveToFirst()) {
                try {
                    post_date = getyear( cursorOctober.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "October "+post_date,true));

            do {
                int id = cursorOctober.getInt(0);
                String image = cursorOctober.getString(1);

                String post = cursorOctober.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorOctober.moveToNext()) ;


        }}

        Cursor cursorNovember = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'November' ",null);
        if(cursorNovember.getCount()>0){
            cursorNovember.moveToFirst();

            String post_date = "";
            if(cursorNovember.moveToFirst()) {
                try {
                    post_date = getyear( cursorNovember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "November "+post_date,true));

            do {

                int id = cursorNovember.getInt(0);
                String image = cursorNovember.getString(1);

                String post = cursorNovember.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorNovember.moveToNext()) ;


        }}



        // Last of the twelve queries; a posting_date that matches none of the twelve names is
        // stored but listed by no block.
        Cursor cursorDecember = mDatabase.rawQuery("SELECT * FROM my_stories WHERE posting_date = 'December' ",null);
        if(cursorDecember.getCount()>0){
            cursorDecember.moveToFirst();

            String post_date = "";
            if(cursorDecember.moveToFirst()) {
                try {
                    post_date = getyear( cursorDecember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "December "+post_date,true));

            do {
                int id = cursorDecember.getInt(0);
                String image = cursorDecember.getString(1);

                String post = cursorDecember.getString(3);

                stories.add(new SectionImage(id, image, post,false));
            }
                while (cursorDecember.moveToNext()) ;


        }}


        // Every cursor is closed here, including those of empty months, which were run but never
        // read.
        cursorJanuary.close();
        cursorFebruary.close();
        cursorMarch.close();
        cursorApril.close();
        cursorMay.close();
        cursorJune.close();
        cursorJuly.close();
        cursorAugust.close();
        cursorSeptember.close();
        cursorOctober.close();
        cursorNovember.close();
        cursorDecember.close();
        // The database is closed only after all cursors that read from it.
        closeDatabase();

        // Example: two March stories and one July story give five entries: March header, two March
        // entries, July header, one July entry.
        return stories;
    }



    /**
     * Same month-by-month grouping as getimges, but every query names my_business_stories, so
     * business stories never appear in getimges' list or the other way round.
     */
    public ArrayList<SectionImage> getbusiness_imges() {
        ArrayList<SectionImage> stories = new ArrayList<>();

        openDatabase();


        // The table name is the only difference from the matching getimges query; headers and
        // story entries take the same forms.
        Cursor cursorJanuary = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'January' ",null);

        if(cursorJanuary.getCount()>0)
        {
            cursorJanuary.moveToFirst();
            String post_date = "";
            if(cursorJanuary.moveToFirst()) {
                try {
                    // A _date that does not parse leaves the header with an empty year, as in
                    // getimges.
                    post_date = getyear( cursorJanuary.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "January "+post_date,true));

                do {
                    int id = cursorJanuary.getInt(0);
                    String image = cursorJanuary.getString(1);
                    String post = cursorJanuary.getString(3);

                    stories.add(new SectionImage(id, image ,post,false));
                }
                while (cursorJanuary.moveToNext()) ;

            }
        }

        Cursor cursorFebruary = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'February' ",null);
        if(cursorFebruary.getCount()>0){
            cursorFebruary.moveToFirst();

            String post_date = "";
            if(cursorFebruary.moveToFirst()) {
                try {
                    post_date = getyear( cursorFebruary.getString(3));


                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "February "+post_date,true));

                do {

                    int id = cursorFebruary.getInt(0);
                    String image = cursorFebruary.getString(1);

                    String post = cursorFebruary.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorFebruary.moveToNext()) ;


            }}


        Cursor cursorMarch = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'March' ",null);
        if(cursorMarch.getCount()>0){
            cursorMarch.moveToFirst();

            String post_date = "";
            if(cursorMarch.moveToFirst()) {
                try {
                    post_date = getyear( cursorMarch.getString(3));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "March "+post_date,true));

                do {

                    int id = cursorMarch.getInt(0);
                    String image = cursorMarch.getString(1);

                    String post = cursorMarch.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorMarch.moveToNext()) ;


            }}

        Cursor cursorApril = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'April' ",null);
        if(cursorApril.getCount()>0){
            cursorApril.moveToFirst();

            String post_date = "";
            if(cursorApril.moveToFirst()) {
                try {
                    post_date = getyear( cursorApril.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "April "+post_date,true));

                do {

                    int id = cursorApril.getInt(0);
                    String image = cursorApril.getString(1);

                    String post = cursorApril.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorApril.moveToNext()) ;


            }}




        Cursor cursorMay = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'May' ",null);
        if(cursorMay.getCount()>0){
            cursorMay.moveToFirst();

            String post_date = "";
            if(cursorMay.moveToFirst()) {
                try {
                    post_date = getyear( cursorMay.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "May "+post_date,true));

                do {

                    int id = cursorMay.getInt(0);
                    String image = cursorMay.getString(1);

                    String post = cursorMay.getString(3);
                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorMay.moveToNext()) ;


            }}




        Cursor cursorJune = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'June' ",null);
        if(cursorJune.getCount()>0){
            cursorJune.moveToFirst();

            String post_date = "";
            if(cursorJune.moveToFirst()) {
                try {
                    post_date = getyear( cursorJune.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "June "+post_date,true));

                do {

                    int id = cursorJune.getInt(0);
                    String image = cursorJune.getString(1);

                    String post = cursorJune.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorJune.moveToNext()) ;


            }}






        // Each block reads _date for every row, but only the first row's value feeds the header
        // year.
        Cursor cursorJuly = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'July' ",null);
        if(cursorJuly.getCount()>0){
            cursorJuly.moveToFirst();

            String post_date = "";
            if(cursorJuly.moveToFirst()) {
                try {
                    post_date = getyear( cursorJuly.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "July "+post_date,true));
                do {

                    int id = cursorJuly.getInt(0);
                    String image = cursorJuly.getString(1);

                    String post = cursorJuly.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorJuly.moveToNext()) ;


            }}


        Cursor cursorAugust = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'August' ",null);
        if(cursorAugust.getCount()>0){
            cursorAugust.moveToFirst();

            String post_date = "";
            if(cursorAugust.moveToFirst()) {
                try {
                    post_date = getyear( cursorAugust.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "August "+post_date,true));

                do {

                    int id = cursorAugust.getInt(0);
                    String image = cursorAugust.getString(1);

                    String post = cursorAugust.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorAugust.moveToNext()) ;


            }}


        Cursor cursorSeptember = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'September' ",null);
        if(cursorSeptember.getCount()>0){
            cursorSeptember.moveToFirst();

            String post_date = "";
            if(cursorSeptember.moveToFirst()) {
                try {
                    post_date = getyear( cursorSeptember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "September "+post_date,true));

                do {

                    int id = cursorSeptember.getInt(0);
                    String image = cursorSeptember.getString(1);

                    String post = cursorSeptember.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorSeptember.moveToNext()) ;


            }}


        Cursor cursorOctober = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'October' ",null);
        if(cursorOctober.getCount()>0){
            cursorOctober.moveToFirst();

            String post_date = "";
            if(cursorOctober.moveToFirst()) {
                try {
                    post_date = getyear( cursorOctober.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "October "+post_date,true));

                do {
                    int id = cursorOctober.getInt(0);
                    String image = cursorOctober.getString(1);

                    String post = cursorOctober.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorOctober.moveToNext()) ;


            }}

        Cursor cursorNovember = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'November' ",null);
        if(cursorNovember.getCount()>0){
            cursorNovember.moveToFirst();

            String post_date = "";
            if(cursorNovember.moveToFirst()) {
                try {
                    post_date = getyear( cursorNovember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "November "+post_date,true));

                do {

                    int id = cursorNovember.getInt(0);
                    String image = cursorNovember.getString(1);

                    String post = cursorNovember.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorNovember.moveToNext()) ;


            }}



        Cursor cursorDecember = mDatabase.rawQuery("SELECT * FROM my_business_stories WHERE posting_date = 'December' ",null);
        if(cursorDecember.getCount()>0){
            cursorDecember.moveToFirst();

            String post_date = "";
            if(cursorDecember.moveToFirst()) {
                try {
                    post_date = getyear( cursorDecember.getString(3));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                stories.add(new SectionImage("", "December "+post_date,true));

                do {
                    int id = cursorDecember.getInt(0);
                    String image = cursorDecember.getString(1);

                    String post = cursorDecember.getString(3);

                    stories.add(new SectionImage(id, image, post,false));
                }
                while (cursorDecember.moveToNext()) ;


            }}


        // All twelve business cursors are closed before the shared handle, matching the order in
        // getimges.
        cursorJanuary.close();
        cursorFebruary.close();
        cursorMarch.close();
        cursorApril.close();
        cursorMay.close();
        cursorJune.close();
        cursorJuly.close();
        cursorAugust.close();
        cursorSeptember.close();
        cursorOctober.close();
        cursorNovember.close();
        cursorDecember.close();
        closeDatabase();

        // An empty table gives an empty list, not a list of empty headers.
        return stories;
    }



    /**
     * Copies the month string array from resources into a new list and shuffles that list, so the
     * resource array itself keeps its order.
     */
    public static List<String> getStringsMonth(Context context) {
        List<String> list = new ArrayList<String>();
        String[] months;
        Resources res = context.getResources();
        months = res.getStringArray(R.array.month);
        for (String month : months) {
            list.add(month);
        }
        // Shuffles with a fresh random source, so two calls can return different orders; an empty
        // array gives an empty list.
        Collections.shuffle(list);
        return list;

    }

    /**
     * Deletes the contact with this id, bound as a ? argument rather than joined into the SQL; an
     * id with no row leaves the table unchanged.
     */
    public void removeContactById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("contacts", "id = ?", new String[]{String.valueOf(id)});
        db.close();

    }

    public boolean removeStoryById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matching on the primary key means at most one row is removed; status is the number of
        // rows deleted.
        long status = db.delete("my_stories", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        if (status == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Works on my_business_stories; the two story tables keep separate AUTOINCREMENT counters, so
     * the same id can exist in both and each table must be targeted by its own method.
     */
    public boolean removeStoryBusinessById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        long status = db.delete("my_business_stories", "id = ?", new String[]{String.valueOf(id)});
        db.close();
        if (status == 1) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns true when insert gives back a row id and false when it reports -1, for example when
     * getNumber() is null and the NOT NULL column rejects the row. A null name is stored as NULL,
     * not the column default, because the value is put explicitly; favorite keeps its default.
     */
    public boolean insertContact(SimpleContact contact) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("contact_name" , contact.getName());
        values.put("number" , contact.getNumber());

        long status = db.insert("contacts",null,values);
        db.close();
        if (status == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * getimges lists a row only when posting_date is a capitalised English month name and date is
     * a dd-MM-yyyy string. Rows in any other format are stored but never listed.
     */
    public boolean insert_stories(String image, String postingDate,String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("img" , image);
        values.put("posting_date" , postingDate);
        values.put("_date" , date);
        // insert returns the new row's id, which the story readers later pass into each
        // SectionImage and the remove methods delete by, or -1 when SQLite refuses the row.
        long status = db.insert("my_stories",null,values);
        db.close();
        if (status == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes to my_business_stories, the table read by getbusiness_imges and cleared by
     * removeStoryBusinessById; same columns and the same -1 failure rule as insert_stories.
     */
    public boolean insert_stories_business(String image, String postingDate,String date) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("img" , image);
        values.put("posting_date" , postingDate);
        values.put("_date" , date);
        long status = db.insert("my_business_stories",null,values);
        db.close();
        if (status == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Parses a yyyy-MM-dd string and returns the full month name, e.g. 2021-03-05 gives "March" on
     * an English-language device; the parser is fixed to English but the output format uses the
     * device's default locale.
     */
    private static String getMonth(String date) throws ParseException {
        Date fromUser = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromUser);
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");
        return simpleDateformat.format(cal.getTime());

    }

    private static String getyear(String date) throws ParseException {
        // The parser is lenient by default, so out-of-range fields roll over: 32-12-2021 becomes 1
        // January 2022 and yields "2022". Text not in dd-MM-yyyy form throws ParseException, which
        // both story readers catch.
        Date fromUser = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fromUser);
        // Parsing and formatting both use the default time zone, so the year printed is the year
        // of the parsed day.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
        return simpleDateformat.format(cal.getTime());

    }

    /**
     * Copies the database file to RANGE-BROADCAST/BACKUP.db under the external storage root,
     * replacing any earlier backup, and reports the outcome in a Toast. Any IOException, such as a
     * missing database file or no access to storage, shows the error text instead.
     */
    public void exportDB() {
        try {

            // The file this helper opens; importDB writes the same one.
            File dbFile = mContext.getDatabasePath(DBNAME);
            FileInputStream inputStream = new FileInputStream(dbFile);
            String s = Prefs.getString("package", "");
            String outFileName = "";
            if (s != null && s.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                outFileName = Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST/BACKUP.db";
            } else {
                outFileName = Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST/BACKUP.db";

            }

            // mkdir creates only this one level, which is enough because its parent is the storage
            // root; its result is not checked, so a failure shows up as an IOException when the
            // output file is opened.
            File filefolder = new File(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST");
            File filefolderBusi = new File(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST");
            if (!filefolder.exists()) {
                filefolder.mkdir();
            }

            if (!filefolderBusi.exists()) {
                filefolderBusi.mkdir();
            }


            // Opening the stream truncates any existing BACKUP.db before the copy starts.
            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at end of file, which ends the loop; each pass writes only the bytes
            // just read, so a short final chunk is not padded.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            String packages = Prefs.getString("package", "");
            if (packages != null && packages.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                Toast.makeText(mContext, "Backup Save to RANGE-BROADCAST/BACKUP.db", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Backup Save to RANGE-BROADCAST/BACKUP.db", Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            Toast.makeText(mContext, "Unable to Backup database. Retry" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Overwrites the app database with the given file from external storage.
    public void importDB(String inFileName) {
        // inFileName is resolved against the external storage root, e.g.
        // "RANGE-BROADCAST/BACKUP.db" as written by exportDB.
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When external storage is not writable the method returns without copying and shows
            // no message.
            if (sd.canWrite()) {

                File backupFile = new File(sd, inFileName);
                File dbFile = mContext.getDatabasePath(DBNAME);
                FileChannel src = new FileInputStream(backupFile).getChannel();
                // Opening this stream truncates the database file to zero length before any bytes
                // are copied.
                FileChannel dst = new FileOutputStream(dbFile).getChannel();
                // Copies src.size() bytes starting at position 0, so the file ends up as an exact
                // copy of the backup.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                Toast.makeText(mContext, "Backup Imported successfully", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Catches every exception, so a missing backup file also ends here, with a fixed
            // message that carries no detail.
            Toast.makeText(mContext, "Operation faild , Try again! ", Toast.LENGTH_LONG).show();
        }
    }



}
