/*
 * Callbacks for an upload: total count, progress by scan number, failure text, a failure tied to
 * one TicketCheckCacheInfo, and success.
 */
package com.caldetra.xqsAscan.Interface;

import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;

public interface IUploadListener {
    public void OnMaxProgress(int maxNum);

    public void OnProgress(int scanNo);

    public void OnFail(String error);

    public void OnSameOneFail(TicketCheckCacheInfo scanInfo);

    public void OnSucess();
}
