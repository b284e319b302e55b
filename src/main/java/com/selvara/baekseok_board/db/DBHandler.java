/*
 * Opens one shared SQLite database through DBHelper and keeps it in a lazily created singleton,
 * falling back to a file under ShareValues.SAVE_ROOT_PATH when the default open fails. User login
 * data goes to the private "UserInfo" SharedPreferences, not to SQLite, while per-category
 * last-update dates live in the BB_Info table. Callers should test checkDB before using the
 * update-day methods, because db stays null when both opens fail.
 */
package com.selvara.baekseok_board.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvara.baekseok_board.utils.DateUtil;
import com.selvara.baekseok_board.utils.ShareValues;

import java.sql.SQLException;

public class DBHandler {
    private static final int DATABASE_VERSION = 1;
    private static DBHandler _instance = null;
    private boolean isDBOk = false;

    private Context context;
    private DBHelper mDBHelper;
    private SQLiteDatabase db;

    /**
     * Built in the field initializer, which runs before the constructor body, so the fallback path
     * is ready in the catch block.
     */
    String dbFilePath = ShareValues.SAVE_ROOT_PATH + "/" + "baekseokboard.db";

    // 사용하려는 곳에서 DBHandler.getInstance(getApplicationContext());
    // 처음 선언할때는 무조건 getApplicationContext()를 사용해야 활동이 끝나는 등 문제 발생을 막을 수 있다.
    private DBHandler(Context context) throws SQLException {
        this.context = context;

        mDBHelper = new DBHelper(context, "baekseokboard.db", null, DATABASE_VERSION);
        // isDBOk is set only after getWritableDatabase returns, so it is true only when one of the
        // two attempts opened a database.
        try {
            db = mDBHelper.getWritableDatabase();
            isDBOk = true;
        }
        catch (Exception e) {
            // 기본 위치에서 열지 못하면 저장 경로의 DB 파일로 다시 시도
            try {
	            mDBHelper = new DBHelper(context, dbFilePath, null, DATABASE_VERSION);
                db = mDBHelper.getWritableDatabase();
                isDBOk = true;
            } catch (Exception e2) {
                isDBOk = false;
            }
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, ignoring the
     * context passed later. If the constructor throws SQLException the error is printed and null
     * is returned, and the next call tries again.
     */
    public static DBHandler getInstance(Context context) {
        if (_instance == null) {
            try {
                _instance = new DBHandler(context);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return _instance;
    }

    public boolean checkDB() { return this.isDBOk; }

    /**
     * Clears the singleton first so the next getInstance builds a fresh handler, then closes the
     * database; any throwable from close, including one from a null db, is swallowed.
     */
    public void close() {
        _instance = null;
        try {
            this.db.close();
        } catch (Throwable r) {
        }
    }


    /**
     * commit writes the six values synchronously; loginType and regDate of the DTO are not stored.
     */
    public void insertUser(Context context, UserInfoDTO userdto) {
        SharedPreferences pref = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("userIndex", userdto.userIndex);
        editor.putString("name", userdto.name);
        editor.putString("password", userdto.password);
        editor.putString("email", userdto.email);
        editor.putString("imgUrl", userdto.imgUrl);
        editor.putString("sessionID", userdto.sessionID);
        editor.commit();
    }

    public UserInfoDTO getUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        int userIndex = prefs.getInt("userIndex", 0);
        String name = prefs.getString("name", null);
        String password = prefs.getString("password", null);
        String email = prefs.getString("email", null);
        String imgUrl = prefs.getString("imgUrl", null);
        String sessionID = prefs.getString("sessionID", null);

        UserInfoDTO userdto = new UserInfoDTO();
        userdto.userIndex = userIndex;
        userdto.name = name;
        // A password read back as null, empty or the text "null" leaves userdto.password at its
        // default.
        if (null != password && 0 < password.length() && !password.equals("null"))
            userdto.password = password;
        userdto.email = email;
        userdto.imgUrl = imgUrl;
        userdto.sessionID = sessionID;
        return userdto;
    }

    public void deleteUserInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Putting null for a string key removes it, so a later getUser sees null for every string
        // and 0 for userIndex.
        editor.putInt("userIndex", 0);
        editor.putString("name", null);
        editor.putString("password", null);
        editor.putString("email", null);
        editor.putString("imgUrl", null);
        editor.putString("sessionID", null);
        editor.commit();
    }

    /**
     * replace inserts the row, or swaps out a row that conflicts with a uniqueness constraint of
     * BB_Info; the key here comes from categoryToString, so it must be read back with
     * getLastUpdate(CategoryDTO).
     */
    public void insertUpdateDay(CategoryDTO categoryDTO) {
        ContentValues contentValues = new ContentValues();
        String _category = categoryToString(categoryDTO);

        contentValues.put("lastUpdateDay", DateUtil.getToday());
        contentValues.put("category", _category);

        db.replace("BB_Info", null, contentValues);
    }

    /**
     * Stores the raw ID as the key with no type suffix, matching getLastUpdate(String).
     */
    public void insertUpdateDay(String categoryID) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("lastUpdateDay", DateUtil.getToday());
        contentValues.put("category", categoryID);

        db.replace("BB_Info", null, contentValues);
    }

    private String categoryToString(CategoryDTO category) {
        return category.categoryID + "_" + category.categoryType.name();
    }

    public String getLastUpdate(String categoryID) {
        String lastUpdate;
        Cursor c;
        String sql = "select lastUpdateDay from BB_Info where category = ?";

        c = db.rawQuery(sql, new String[] { categoryID });

        // Defaults to ShareValues.LIMIT_UPDATE_DAY when no row matches; only the first matching
        // row is read.
        lastUpdate = ShareValues.LIMIT_UPDATE_DAY;
        if (c != null) {
            if (c.moveToFirst()) {
                lastUpdate = c.getString(0);
            }
            c.close();
        }

        return lastUpdate;
    }

    public String getLastUpdate(CategoryDTO category) {
        String lastUpdate, _category;
        Cursor c;
        String sql = "select lastUpdateDay from BB_Info where category = ?";

        _category = categoryToString(category);

        c = db.rawQuery(sql, new String[] { _category });
        lastUpdate = ShareValues.LIMIT_UPDATE_DAY;
        if (c != null) {
            if (c.moveToFirst()) {
                lastUpdate = c.getString(0);
            }
            c.close();
        }

        return lastUpdate;
    }
}
