/*
 * Binds the two views HistoryFragment marks with @InjectView by looking each up by id in source
 * and casting it into the matching field; reset sets both fields back to null.
 */
package com.caldetra.xqsAscan.views.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldetra.xqsAscan.R;

public class HistoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.caldetra.xqsAscan.views.fragment.HistoryFragment target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.checkLogList, "field 'checkLogList'");
    target.checkLogList = (ListView) view;
    view = finder.findRequiredView(source, R.id.total, "field 'total'");
    target.total = (TextView) view;
  }

  public static void reset(com.caldetra.xqsAscan.views.fragment.HistoryFragment target) {
    target.checkLogList = null;
    target.total = null;
  }
}
