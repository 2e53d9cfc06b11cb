package com.caldetra.xqsAscan.listener;

import com.caldetra.xqsAscan.bean.CheckResult;

/**
 * Callbacks reporting a check's outcome, success carrying parsed result and raw response.
 */
public interface CheckListener {

    /**
     * QRcode echoes the scanned code; Status and QType are passed through unchanged.
     */
    void Sucess(CheckResult bean, String QRcode,
                String response,int Status,int QType);

    void Faild(String qRcode,String message,int Type);
}
