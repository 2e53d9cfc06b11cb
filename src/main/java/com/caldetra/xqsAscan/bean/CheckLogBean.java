/*
 * Holds the check-log list that Gson fills from the SearchCheckList reply; each DataBean is one
 * check, read only through its getters.
 */
package com.caldetra.xqsAscan.bean;

import java.util.List;

/**
 * The SearchCheckList reply, read by Gson:
 * {"data":[{"CheckTime":"…","PersonNum":2,"TicketName":"…","TicketNo":"…"}]}
 */
public class CheckLogBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The capitalised field names match the reply's keys, because Gson maps keys to fields by
         * name here.
         */
        private String CheckTime;
        private int PersonNum;
        private String TicketName;
        private String TicketNo;

        public String getCheckTime() {
            return CheckTime;
        }

        public int getPersonNum() {
            return PersonNum;
        }

        public String getTicketName() {
            return TicketName;
        }

        public String getTicketNo() {
            return TicketNo;
        }
    }
}
