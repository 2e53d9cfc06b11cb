/*
 * One cached check row as MyDataBaseDao stores it. type maps to the Type column, and UplodaStatus
 * becomes "True" after Update(String).
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class TicketCheckCacheInfo implements Serializable {
    public String StationCode;
    public String ItemCode;
    public String TicketCode;
    public String Date;
    public String UplodaStatus;
    public int type;
}
