package com.drarito.IdReader.usb;

import android.content.Context;

/**
 * Kept by HolyReader for USB readers; the app reads only by NFC, so nothing more is asked of it.
 */
public class UsbDeviceWatcher {

    private Context mContext;

    public UsbDeviceWatcher(Context context) {
        mContext = context;
    }
}
