package com.drarito.IdReader;

/**
 * Raw data from the reading library: code 0 with the card's bytes, or a failure code.
 */
public interface OnGetDataListener {
    void onGetData(int code, byte[] data);
}
