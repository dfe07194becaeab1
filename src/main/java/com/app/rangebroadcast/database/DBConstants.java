/*
 * Holds the table names, column names and CREATE TABLE statements for the app's local SQLite
 * database as package-private constants, visible only inside the database package. Each statement
 * uses IF NOT EXISTS, so running it against a database that already has that table changes
 * nothing.
 */
package com.app.rangebroadcast.database;

class DBConstants {

    // Table and column names
    static final String USER_TABLE = "contacts";
    static final String ID = "id";
    static final String CONTACT_ID = "id";
    static final String CONTACT_PERSON_NAME = "contact_name";
    static final String CONTACT_NO = "number";
    static final String FAVOURITE = "favorite";
    static final String SEQUENCE_TABLE = "sqlite_sequence";
    static final String NAME = "name";
    static final String SEQ = "seq";
    static final String DATE = "_date";
    static final String PDATE = "posting_date";
    static final String MY_STORIES_TABLE = "my_stories";
    static final String IMG = "img";
    static final String MY_STORIES_BUSINESS_TABLE = "my_business_stories";

    static final String CREATE_SEQ_TABLE = "CREATE TABLE IF NOT EXISTS sqlite_sequence (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
            + NAME + " TEXT," + SEQ + " TEXT)";
    /**
     * With the constants filled in, this reads "contact_name STRING DEFAULT Unknown, number TEXT
     * NOT NULL, favorite BOOLEAN DEFAULT false", so a contact needs a number while its name and
     * favourite flag have defaults.
     */
    static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS contacts (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
            + CONTACT_PERSON_NAME + " STRING DEFAULT Unknown," + CONTACT_NO + " TEXT NOT NULL,"
            + FAVOURITE + " BOOLEAN DEFAULT false)";
    static final String CREATE_MY_STORIES_TABLE = "CREATE TABLE IF NOT EXISTS my_stories (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
            + IMG + " TEXT," + PDATE + " TEXT," + DATE + " TEXT" + ")";

    /**
     * It has the same columns as my_stories, but its id is declared without NOT NULL and UNIQUE.
     */
    static final String CREATE_MY_STORIES_BUSINESS_TABLE = "CREATE TABLE IF NOT EXISTS my_business_stories (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + IMG + " TEXT," + PDATE + " TEXT," + DATE + " TEXT" + ")";



}
