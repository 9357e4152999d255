/*
 * Wraps an SQLite database with two tables: user_detail for the stored user's profile and language
 * for the chosen language. Callers obtain the shared instance through getInstance and must call
 * open() before addUser, udateUser, setLang, getUser or the delete methods, since these use the
 * database field that open() sets. getLang opens its own readable handle. close() releases only
 * the handle open() created.
 */
package com.alvalix.connect.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvalix.connect.bean.LoginBean;

public class DBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "Didid.db";
    /**
     * Raising this makes onUpgrade drop and recreate both tables, which erases stored data.
     */
    static final int DB_VERSION = 1;

    static final String TABLE_LANG = "language";
    static final String LANG = "language_name";

    static final String TABLE_USER_DETAIL = "user_detail";
    static final String USER_ID = "user_id";
    static final String EMAIL = "email";
    static final String USER_TYPE = "user_type";
    static final String FIRSTNAME = "firstname";
    static final String LASTNAME = "lastname";
    static final String IMAGE_PATH = "image_path";
    static final String GENDER = "gender";
    static final String PHONE= "phone";
    static final String COUNTRY= "country";
    static final String CITY= "city";
    static final String PASSWORD= "password";

    SQLiteDatabase database;
    /**
     * Shared instance created lazily by getInstance and also used by open().
     */
    static DBHelper dbHelper;
    /**
     * Column order here fixes the indexes getUser reads: user_id 0, email 1 and so on up to
     * password at 10.
     */
    static final String DATABASE_USER = "create table if not exists "+TABLE_USER_DETAIL
            +"("+USER_ID+" text,"+EMAIL+" text,"+USER_TYPE+" text,"+FIRSTNAME+" text,"+LASTNAME+" text,"+IMAGE_PATH+" text,"+GENDER+" text,"+PHONE+" text,"+COUNTRY+" text,"+
            CITY+" text,"+PASSWORD+" text);";

    static final String LANGUAGE = "create table if not exists "+TABLE_LANG
            +"("+LANG+" text);";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is first created.
        Log.e("LOG Created data","");
        sqLiteDatabase.execSQL(DATABASE_USER);
        sqLiteDatabase.execSQL(LANGUAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_DETAIL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANG);
        onCreate(db);
    }

    /**
     * Appends a row without removing existing ones, and stores password as NULL. The result is
     * always true, even if the insert fails.
     */
    public boolean addUser(LoginBean data) {

        ContentValues values = new ContentValues();
        values.put(USER_ID, data.user_id);
        values.put(EMAIL, data.email);
        values.putNull(PASSWORD);
        values.put(USER_TYPE, data.user_type);
        values.put(FIRSTNAME, data.u_first_name);
        values.put(LASTNAME, data.u_last_name);
        values.put(PHONE, data.u_phone);
        values.put(GENDER, data.u_gender);
        values.put(COUNTRY, data.u_country);
        values.put(CITY, data.u_city);
        values.put(IMAGE_PATH, data.u_image);
        database.insert(TABLE_USER_DETAIL, null, values);
        return true;
    }

    /**
     * Rewrites the profile columns of rows whose user_id matches. user_type and password stay as
     * they are.
     */
    public boolean udateUser(LoginBean data) {

        ContentValues values = new ContentValues();
        values.put(EMAIL, data.email);
        values.put(FIRSTNAME, data.u_first_name);
        values.put(LASTNAME, data.u_last_name);
        values.put(PHONE, data.u_phone);
        values.put(GENDER, data.u_gender);
        values.put(COUNTRY, data.u_country);
        values.put(CITY, data.u_city);
        values.put(IMAGE_PATH, data.u_image);
        Log.e("Db update","Record updated");

        // a null id never matches a row
        if (data.user_id != null) {
            database.update(TABLE_USER_DETAIL, values, USER_ID + "=?", new String[]{data.user_id});
        }
        return true;
    }

    /**
     * Each call appends another row instead of replacing the old one; getLang copes with this by
     * keeping the last row it reads.
     */
    public boolean setLang(String lang) {

        ContentValues values = new ContentValues();
        values.put(LANG, lang);
        database.insert(TABLE_LANG, null, values);
        return true;
    }

    /**
     * Walks every row and keeps the value of the last one the cursor returns. It returns "" when
     * the table is empty.
     */
    public String getLang() {
        String lang = "";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LANG, null);
        if (cursor.moveToFirst()) {
            do {
                lang = cursor.getString(cursor.getColumnIndex(LANG));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return lang;
    }


    /**
     * Reads only the first row, by column position. If the table is empty, moveToFirst fails and
     * isAfterLast is true, so a LoginBean with unset fields comes back.
     */
    public LoginBean getUser() {
        LoginBean loginBean = new LoginBean();
        Cursor cursor = database.query(TABLE_USER_DETAIL, null, null, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {

                loginBean.user_id = cursor.getString(0);
                loginBean.email = cursor.getString(1);
                loginBean.user_type = cursor.getString(2);
                loginBean.u_first_name = cursor.getString(3);
                loginBean.u_last_name = cursor.getString(4);
                loginBean.u_image = cursor.getString(5);
                loginBean.u_gender = cursor.getString(6);
                loginBean.u_phone= cursor.getString(7);
                loginBean.u_country= cursor.getString(8);
                loginBean.u_city= cursor.getString(9);
                loginBean.password = cursor.getString(10);


                Log.e("DATA GET id: ", "" + loginBean.user_id);
                Log.e("user_type GET id: ", "" + loginBean.user_type);
        }

        if (cursor != null) {
            cursor.close();
        }
        return loginBean;
    }


    /**
     * Clears every row of user_detail; the language table is kept.
     */
    public boolean deleteUser() {

        database.delete(TABLE_USER_DETAIL, null, null);
        Log.e("delete","delete");
        return true;
    }


    /**
     * Does the same deletion as deleteUser without the log line, and also leaves the language
     * table in place.
     */
    public boolean deleteAllTable_And_Logout() {

        database.delete(TABLE_USER_DETAIL, null, null);

        return true;
    }


    /**
     * Goes through the static instance, so getInstance must have run first.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * The context passed on the first call is the one kept; later contexts are ignored once the
     * instance exists.
     */
    public static DBHelper getInstance(Context context) {

        if (dbHelper == null) {
            dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
        }
        return dbHelper;
    }


}
