/*
 * Binds each view field of `TicketCheckFailHolder` to the view with the matching id inside
 * `source`, casting it to the field's declared type. `reset` sets the same eleven fields back to
 * null. `ButterKnife.inject` reaches `inject` when the holder's `init` runs, after the layout has
 * been inflated. Every lookup uses `findRequiredView`, so an id missing from the layout fails at
 * once with the quoted field description, instead of leaving a null field.
 */
package com.caldetra.xqsAscan.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.caldetra.xqsAscan.R;

public class TicketCheckFailHolder$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, TicketCheckFailHolder target, Object source) {
        View view;
        // Each lookup is followed by a cast. If the layout's view for an id has a different class,
        // the cast throws `ClassCastException`.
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
        view = finder.findRequiredView(source, R.id.codeView, "field 'codeView'");
        target.codeView = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.reasion, "field 'reasion'");
        target.reasion = (android.widget.TextView) view;
    }

    /**
     * Clears all eleven bound fields so the holder no longer references the inflated views.
     */
    public static void reset(TicketCheckFailHolder target) {
        target.btnReturn = null;
        target.iconParent = null;
        target.title = null;
        target.station = null;
        target.btnRight = null;
        target.ivCell = null;
        target.tvCell = null;
        target.cellClick = null;
        target.titleBar = null;
        target.codeView = null;
        target.reasion = null;
    }
}
