package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class StationSetting implements Serializable {

    public String StationSetting;
    /**
     * MyDataBaseDao does not persist this: the spot's code is stored as StationItemCode.
     */
    public String DeptCode;
    public String StationItemCode;


}
