package com.caldetra.xqsAscan.listener;

import com.caldetra.xqsAscan.bean.CheckResult;

/**
 * Callbacks reporting a check's outcome: the parsed result, or the reason it failed.
 */
public interface CheckListener {

    /**
     * NetStatus is the status text shown, ticketCode the checked code, codeType how it was entered
     * (1 ticket, 2 phone, 3 ID number, 4 card) and peopleNum the persons counted for it.
     */
    void Sucess(CheckResult checkResult, String NetStatus,
                String ticketCode,int codeType,int peopleNum);

    void Faild(String news,String ticketCode,int codeType);
}
