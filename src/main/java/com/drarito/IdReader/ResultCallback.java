/*
 * Receives a result code together with its result as a string.
 */
package com.drarito.IdReader;

public interface ResultCallback {
    void onResult(int resultCode, String result);
}
