/*
 * Shows a failed ticket check inside a container supplied by the caller. `init` must come first:
 * it replaces the container's children with the failure layout and binds the annotated fields
 * through `ButterKnife`. `setData` then writes the labelled code and the reason, and `goneIcon`
 * hides the icon row. Calling `setData` before a successful `init` finds the fields still null.
 */
package com.caldetra.xqsAscan.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.caldetra.xqsAscan.R;

/**
 * 错误情况标准页信息
 */
public class TicketCheckFailHolder {

    @InjectView(R.id.btnReturn)
    LinearLayout btnReturn;
    @InjectView(R.id.iconParent)
    LinearLayout iconParent;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.station)
    TextView station;
    @InjectView(R.id.btn_right)
    Button btnRight;
    @InjectView(R.id.iv_cell)
    ImageView ivCell;
    @InjectView(R.id.tv_cell)
    TextView tvCell;
    @InjectView(R.id.cellClick)
    RelativeLayout cellClick;
    @InjectView(R.id.titleBar)
    RelativeLayout titleBar;
    @InjectView(R.id.codeView)
    TextView codeView;
    @InjectView(R.id.reasion)
    TextView reasion;
    /**
     * Used as the inflation context in `init`.
     */
    private Activity activity;

    public TicketCheckFailHolder(Activity activity) {
        this.activity = activity;
    }

    public void init(ViewGroup viewGroup) {
        // With a null container nothing is inflated or bound, so the view fields keep their
        // earlier values, null on a fresh holder.
        if (viewGroup == null) {
            return;
        }
        viewGroup.removeAllViews();
        // Passing the container as parent attaches the layout to it and returns the container.
        // `ButterKnife` then searches the whole container for the ids.
        View view = View.inflate(activity, R.layout.activity_check_fail, viewGroup);
        ButterKnife.inject(this, view);
    }

    public void setData(String news, String code, int type) {
        iconParent.setVisibility(View.VISIBLE);
        // The code type selects the label: 1 ticket, 2 phone, 3 ID card, 4 year card. Any other
        // value leaves `codeView` as the layout defines it.
        switch (type) {
            case 1:
                codeView.setText("票号：" + code);
                break;
            case 2:
                codeView.setText("手机号：" + code);
                break;
            case 3:
                codeView.setText("身份证：" + code);
                break;
            case 4:
                codeView.setText("年卡编号：" + code);
                break;
            default:
                break;
        }

        // Concatenating with `""` turns a null reason into the text "null" rather than throwing.
        reasion.setText(news + "");
    }

    public void goneIcon() {
        iconParent.setVisibility(View.GONE);
    }


}
