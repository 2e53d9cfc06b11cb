/*
 * Serializable response for a ticket check that carries only the general ticket detail. Unlike
 * CheckResult, it has no year-card part, check time or ticket name, and its detail has no
 * TotalPerson.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class CheckTicketResult implements Serializable {

    public String ResponseCode;
    public String ResponseMsg;
    public String SignType;
    public String SignString;
    public String CustomCode;
    public TicketWCheckDetail tb_w_ticketcheckdetail;
    /**
     * A non-static inner class, so each detail keeps a reference to its enclosing result.
     */
    public class TicketWCheckDetail implements Serializable{

        public String AlertPath;
        public String TicketTypeNO;
        public String UserID;
        public String ApplySpotCode;
        public String YearcardID;
        public int SpecialTicketFlag;
        public String TicketNO;
        public String BeginTime;
        public String CarNum;
        public String SalesSpotCode;
        public String CheckDay;
        public String CertificatesID;
        public String ActiveTransNO;
        public int ActiveStatus;
        public String BarCode;
        public String EndTime;
        public String CanUseTimes;
        public String TicketSpecies;
        public String ActualUseTimes;
    }
}
