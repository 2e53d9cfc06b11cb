/*
 * Holds a ticket's number and name as strings and its price as an int.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

/**
 * 检票规则设置实体类
 */


public class Ticket implements Serializable {

    public String TicketNum;
    public int TicketPrice;
    public String TicketName;
}
