/*
 * Binds CheckLogFragment's list and total views from a source by id, and nulls them again on
 * reset.
 */
package com.caldetra.xqsAscan;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CheckLogFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, CheckLogFragment target, Object source)
    {
        target.checkLogList = ((ListView)finder.findRequiredView(source, R.id.checkLogList, "field 'checkLogList'"));
        target.total = ((TextView)finder.findRequiredView(source, R.id.total, "field 'total'"));
    }

    /**
     * Clearing both fields lets code holding the fragment test checkLogList for null once the view
     * is gone.
     */
    public static void reset(CheckLogFragment target)
    {
        target.checkLogList = null;
        target.total = null;
    }
}
