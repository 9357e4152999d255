/*
 * Base type for the response beans: shared status, message, email and id fields, plus a release()
 * that subclasses extend to null out their own fields.
 */
package com.alvalix.connect.bean;

public class ResponseData implements DataInterface {

    private static final long serialVersionUID = 1L;

    public String message;

    public String resultMsg;

    public int status;

    public String email;

    public String days;

    public String last_inserted_id;

    public void release() {
        resultMsg = null;
        message = null;
        callGC();
    }

    /**
     * Empty here, so calls to it do work only if a subclass overrides it.
     */
    public void callGC() {
    }

}
