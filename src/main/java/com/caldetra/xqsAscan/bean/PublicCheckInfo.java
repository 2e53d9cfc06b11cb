/*
 * Pairs a ticket code with its check information text.
 */
package com.caldetra.xqsAscan.bean;

import java.io.Serializable;

public class PublicCheckInfo implements Serializable {
    public String TicketCode;
    public String CheckInfo;

}
