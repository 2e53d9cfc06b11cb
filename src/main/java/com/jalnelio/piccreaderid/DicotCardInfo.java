package com.jalnelio.piccreaderid;

import com.drarito.IdReader.domain.IdCard;

/**
 * A read ID card as the app sees it.
 */
public class DicotCardInfo {

    private IdCard mIdCard;

    public DicotCardInfo(IdCard idCard) {
        mIdCard = idCard;
    }

    /**
     * The card's ID number.
     */
    public String getNumber() {
        return mIdCard.getNumber();
    }
}
