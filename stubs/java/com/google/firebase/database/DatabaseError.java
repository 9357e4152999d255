// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The
// in-memory database never cancels a listener, so nothing creates one outside this package.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
