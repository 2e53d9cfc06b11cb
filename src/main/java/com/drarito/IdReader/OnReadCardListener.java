package com.drarito.IdReader;

import com.drarito.IdReader.domain.IdCard;

/**
 * Result of a read: the card, or null with a failure code (the String form answers a device id
 * request).
 */
public interface OnReadCardListener {
    void onFinish(int resultCode, String resDesc);

    void onFinish(int resultCode, IdCard idCard);
}
