/*
 * Holds the fields decoded from an ID card read, filled through setters; only the number is read
 * back here, through getNumber, which DicotCardInfo uses.
 */
package com.drarito.IdReader.domain;

import android.graphics.Bitmap;

/**
 * A second-generation ID card as read from the chip.
 */
public class IdCard {

    /**
     * Every field starts null and stays so until its setter is called.
     */
    private String name;
    private String gender;
    private String ethnic;
    private String birthday;
    private String address;
    private String number;
    private String issuing;
    private String issuingDate;
    private String expiryDate;
    /**
     * Stays null when set from CardFieldParser.decodePortrait, which returns no picture.
     */
    private Bitmap portrait;
    private String dn;

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setIssuing(String issuing) {
        this.issuing = issuing;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }
}
