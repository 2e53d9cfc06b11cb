/*
 * Binds each @InjectView field of TicketYearCheckSuccessHolder to its view and clears those fields
 * again. inject looks every id up in the given source through the ButterKnife finder and casts the
 * result to the field's declared type, and reset sets the same sixteen fields back to null.
 * ButterKnife.inject in the holder's init reaches this class by its generated name, so it has to
 * sit in the holder's package to write the package-private fields.
 */
package com.caldetra.xqsAscan.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.caldetra.xqsAscan.R;

public class TicketYearCheckSuccessHolder$$ViewInjector {
    /**
     * findRequiredView fails for an id the inflated layout lacks, and the quoted field text is
     * what that error names; a view of a different class than the field makes the cast throw
     * ClassCastException instead, so the layout and the field types must change together.
     */
    public static void inject(ButterKnife.Finder finder, final TicketYearCheckSuccessHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnReturn, "field 'btnReturn'");
        target.btnReturn = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) view;
        view = finder.findRequiredView(source, R.id.station, "field 'station'");
        target.station = (TextView) view;
        view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight'");
        target.btnRight = (Button) view;
        view = finder.findRequiredView(source, R.id.iv_cell, "field 'ivCell'");
        target.ivCell = (ImageView) view;
        view = finder.findRequiredView(source, R.id.tv_cell, "field 'tvCell'");
        target.tvCell = (TextView) view;
        view = finder.findRequiredView(source, R.id.cellClick, "field 'cellClick'");
        target.cellClick = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.titleBar = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ownimg, "field 'ownimg'");
        target.ownimg = (ImageView) view;
        view = finder.findRequiredView(source, R.id.owname, "field 'owname'");
        target.owname = (TextView) view;
        view = finder.findRequiredView(source, R.id.cartype, "field 'cartype'");
        target.cartype = (TextView) view;
        view = finder.findRequiredView(source, R.id.carNumber, "field 'carNumber'");
        target.carNumber = (TextView) view;
        view = finder.findRequiredView(source, R.id.idCardNumber, "field 'idCardNumber'");
        target.idCardNumber = (TextView) view;
        view = finder.findRequiredView(source, R.id.LinIdCardNumber, "field 'LinIdCardNumber'");
        target.LinIdCardNumber = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.validDate, "field 'validDate'");
        target.validDate = (TextView) view;
        view = finder.findRequiredView(source, R.id.carstatus, "field 'carstatus'");
        target.carstatus = (TextView) view;
    }

    /**
     * Drops every view reference so the holder no longer points at the old hierarchy; the holder's
     * view fields can't be used again until inject runs.
     */
    public static void reset(TicketYearCheckSuccessHolder target) {
        target.btnReturn = null;
        target.title = null;
        target.station = null;
        target.btnRight = null;
        target.ivCell = null;
        target.tvCell = null;
        target.cellClick = null;
        target.titleBar = null;
        target.ownimg = null;
        target.owname = null;
        target.cartype = null;
        target.carNumber = null;
        target.idCardNumber = null;
        target.LinIdCardNumber = null;
        target.validDate = null;
        target.carstatus = null;
    }
}
