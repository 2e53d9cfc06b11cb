/*
 * Receives each read outcome: card info, or an error code with its description.
 */
package com.jalnelio.piccreaderid;

public interface OnDicotReadCardListener {
    void onReadCardSuccess(final DicotCardInfo cardInfo);

    void onReadCardError(int resultCode, String desc);
}
