package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class StationSetting implements Serializable {

    public String StationSetting;
    /**
     * MyDataBaseDao does not persist this. Only StationSetting and StationItemCode are stored.
     */
    public String DeptCode;
    public String StationItemCode;


}
