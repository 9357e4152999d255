/*
 * Process-wide singleton, created lazily, that carries a js_id, a c_id and an amount from one
 * screen to another. Each value stays until it is overwritten or the process ends.
 */
package com.alvalix.connect.Service;

// Values handed from one screen to the next.
public class GetSet {

    private static GetSet instance;
    private String js_id;
    private String c_id;
    private double amount;

    /**
     * Synchronized so that two threads calling it at the same time for the first time cannot each
     * create their own instance.
     */
    public static synchronized GetSet getInstance() {
        if (instance == null) {
            instance = new GetSet();
        }
        return instance;
    }

    public void setjs_id(String js_id) {
        this.js_id = js_id;
    }

    public void setc_id(String c_id) {
        this.c_id = c_id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
