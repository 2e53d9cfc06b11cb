/*
 * Binds the two views of CheckLogFragment. inject looks up each required view by id in source
 * through the finder and casts it into the target's field. reset sets both fields back to null.
 */
package com.caldetra.xqsAscan.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldetra.xqsAscan.R;

public class CheckLogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.caldetra.xqsAscan.fragment.CheckLogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkLogList, "field 'checkLogList'");
    target.checkLogList = (ListView)view;
    view = finder.findRequiredView(source, R.id.total, "field 'total'");
    target.total = (TextView)view;
  }

  public static void reset(com.caldetra.xqsAscan.fragment.CheckLogFragment target) {
    target.checkLogList = null;
    target.total = null;
  }
}
