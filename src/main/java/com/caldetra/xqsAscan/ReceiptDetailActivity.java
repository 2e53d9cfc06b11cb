/*
 * Shows the receipt detail screen and hides its tv_cell view whenever the activity starts.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ReceiptDetailActivity extends Activity implements View.OnClickListener {

    private    Activity act;
    TextView tv_cell;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receipt_detail);
        act=this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }

    /**
     * Runs from onStart, so the view lookup repeats and tv_cell is made invisible again each time
     * the activity returns to the foreground.
     */
    private void initView() {
        tv_cell=(TextView)findViewById(R.id.tv_cell);
        tv_cell.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
