/*
 * Binds the twelve view fields of `TicketCheckSuccessHolder` to views found by id in `source`,
 * each cast to its declared type. `reset` nulls the same fields. Nine ids are shared with the
 * failure binder. The last three are the success layout's ticket name, people count and network
 * status views. `findRequiredView` stops at the first id the layout lacks, so `activity_check_ok`
 * must contain every listed id. The same requirement holds for the binder's expected view classes.
 */
package com.caldetra.xqsAscan.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.caldetra.xqsAscan.R;

public class TicketCheckSuccessHolder$$ViewInjector {

    /**
     * Runs when the holder's `init` calls `ButterKnife.inject`, after `activity_check_ok` has been
     * inflated into the container.
     */
    public static void inject(ButterKnife.Finder finder, TicketCheckSuccessHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnReturn, "field 'btnReturn'");
        target.btnReturn = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.iconParent, "field 'iconParent'");
        target.iconParent = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.station, "field 'station'");
        target.station = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight'");
        target.btnRight = (android.widget.Button) view;
        view = finder.findRequiredView(source, R.id.iv_cell, "field 'ivCell'");
        target.ivCell = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_cell, "field 'tvCell'");
        target.tvCell = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.cellClick, "field 'cellClick'");
        target.cellClick = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.titleBar = (android.widget.RelativeLayout) view;
        // These three ids exist only in the success layout. The failure binder looks up `codeView`
        // and `reasion` instead.
        view = finder.findRequiredView(source, R.id.TicketName, "field 'TicketName'");
        target.TicketName = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.PeopleNum, "field 'PeopleNum'");
        target.PeopleNum = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.NetStatus, "field 'NetStatus'");
        target.NetStatus = (android.widget.TextView) view;
    }

    /**
     * Releases all twelve view references held by the holder.
     */
    public static void reset(TicketCheckSuccessHolder target) {
        target.btnReturn = null;
        target.iconParent = null;
        target.title = null;
        target.station = null;
        target.btnRight = null;
        target.ivCell = null;
        target.tvCell = null;
        target.cellClick = null;
        target.titleBar = null;
        target.TicketName = null;
        target.PeopleNum = null;
        target.NetStatus = null;
    }
}
