/*
 * Serializable holder for one ticket-check outcome: response code, message, signature fields and
 * check time, plus two nested detail objects, one for a general ticket and one for a year card.
 * getTicketNo and getTimes read only tb_w_ticketcheckdetail, so a result that carries just
 * tb_y_yearcard gives null from both.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

/**
 * 检票结果
 */


public class CheckResult implements Serializable {

    public String ResponseCode;
    public String ResponseMsg;
    public String SignType;
    public String SignString;
    public TicketWCheckDetail tb_w_ticketcheckdetail;
    /**
     * Year-card detail, typed as TicketCheckDetail, with card number and card-owner fields that
     * the ticket detail lacks.
     */
    public TicketCheckDetail tb_y_yearcard;
    public String CheckTime;
    public String CustomCode;
    public String TikcetName;

    /**
     * The ticket detail's TicketNO, or null when there is no ticket detail.
     */
    public String getTicketNo() {
        return tb_w_ticketcheckdetail == null ? null : tb_w_ticketcheckdetail.TicketNO;
    }

    /**
     * The ticket detail's TotalPerson (the person count), or null when there is no ticket detail.
     */
    public String getTimes() {
        return tb_w_ticketcheckdetail == null ? null : tb_w_ticketcheckdetail.TotalPerson;
    }


    /**
     * Being a non-static inner class, each instance keeps a hidden reference to its enclosing
     * CheckResult, which Java serialization writes out along with it.
     */
    public class TicketWCheckDetail implements Serializable {

        public String AlertPath;
        public String TicketTypeNO;
        public String ApplySpotCode;
        public String YearcardID;
        /**
         * Flags and status are ints, while the use counts below are strings and must be parsed
         * before any arithmetic.
         */
        public int SpecialTicketFlag;
        public String TicketNO;
        public String UserID;
        public String BeginTime;
        public String CarNum;
        public String SalesSpotCode;
        public String CheckDay;
        public String ActiveTransNO;
        public String ActualUseTimes;
        public String CertificatesID;
        public int ActiveStatus;
        public String BarCode;
        public String EndTime;
        public String CanUseTimes;
        public String TicketSpecies;
        /**
         * Returned by getTimes as the person count.
         */
        public String TotalPerson;
    }

    /**
     * Also a non-static inner class, so it too keeps a reference to its enclosing CheckResult.
     */
    public class TicketCheckDetail implements Serializable {

        public String CardNo;
        public String CarNum;
        public int ActiveStatus;
        public String EndTime;
        public String CheckDay;
        public String CardOwnerPicture;
        public String ApplySpotCode;
        public int SpecialTicketFlag;
        public int CardStatus;
        public String CardOwner;
        public String SalesSpotCode;
        public String AlertPath;
        public String CertificatesID;
        public String BeginTime;
        public String CarNumber;
        public String ActualUseTimes;
        public String BarCode;
        public String CanUseTimes;
        public String ActiveTransNO;
    }
}
