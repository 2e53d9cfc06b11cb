/*
 * Shows a scanned code in a list and displays ticket-check results for it. setData replaces the
 * list with a single code. The cancel button clears the list and calls MainActivity.DataClear, and
 * onPause does the same. The OK button only clears the list. As a CheckListener the fragment shows
 * a success or failure view in the result area, and uses the year-ticket view when the code type
 * is 4.
 */
package com.caldetra.xqsAscan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldetra.xqsAscan.MainActivity;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.holder.TicketYearCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;

import java.util.ArrayList;

public class IraserScanFragment extends Fragment implements View.OnClickListener , CheckListener {
    private View view;
    private Activity act;
    private TextView codeText;
    private ListView showList;
    private ScrollView mScrollView;
    private Button bt_OK, bt_Cancel;
    private LinearLayout codeView;
    /**
     * Backs MyAdapter. setData clears it before adding, so it holds at most one code.
     */
    private ArrayList<String> code;
    private MyAdapter adapter;
    private LinearLayout contentParent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with act as the context, which onAttach sets before onCreateView runs.
        view = View.inflate(act, R.layout.f_iraser_scan,null);
        init();
        return view;
    }

    private void init() {
        showList = (ListView) view.findViewById(R.id.showList);
        contentParent = (LinearLayout)view.findViewById(R.id.contentParent);
        mScrollView = (ScrollView) view.findViewById(R.id.result);
        // Hidden until the first Sucess or Faild call.
        mScrollView.setVisibility(View.GONE);
        codeText = (TextView) view.findViewById(R.id.Code);
        bt_Cancel = (Button) view.findViewById(R.id.bt_Cancel);
        bt_OK = (Button) view.findViewById(R.id.bt_OK);
        bt_OK.setOnClickListener(this);
        bt_Cancel.setOnClickListener(this);
        code = new ArrayList<>();
        adapter = new MyAdapter();
        showList.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        // The host must be a MainActivity for both buttons.
        MainActivity main = (MainActivity)act;
        switch (v.getId()) {
            case R.id.bt_Cancel:
                // Cancel also clears the activity's data through DataClear, while OK below only
                // empties the list.
                main.DataClear();
                code.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_OK:
                //TODO 验票通过
                code.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 扫描区域带入的条码
     */
    public void setData(String Code) {
        // A null or empty code is ignored and the code already shown stays. Any other code
        // replaces the previous one.
        if (!TextUtils.isEmpty(Code)) {
            code.clear();
            code.add(Code);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // code is created in init, so this check skips the clearing when the fragment pauses
        // before its view was built.
        if(act!=null && code!=null){
            MainActivity main = (MainActivity)act;
            main.DataClear();
            code.clear();
            adapter.notifyDataSetChanged();
        }
    }

    class MyViewHolder {
        TextView Index;
        TextView Code;
    }

    /**
     * Each row shows a 1-based index and the code. Rows are reused through the MyViewHolder kept
     * in the view tag.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return code.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyViewHolder myViewHolder;
            if (view == null) {
                view = View.inflate(act, R.layout.f_show_ticket, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.Index = (TextView) view.findViewById(R.id.Index);
                myViewHolder.Code = (TextView) view.findViewById(R.id.Code);
                view.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) view.getTag();
            }
            // Position 0 is shown as 1.
            myViewHolder.Index.setText((i + 1) + "");
            myViewHolder.Code.setText(code.get(i));
            return view;
        }
    }
    /**
     * Exposes this fragment as the CheckListener for check results.
     */
    public CheckListener getCheckListener() {
        return this;
    }
    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {
        mScrollView.setVisibility(View.VISIBLE);
        // Code type 4 uses the year-ticket view, which is the only view given peopleNum. Other
        // code types use the plain success view.
        if(codeType == 4){
            TicketYearCheckSuccessHolder ticketYearCheckSuccessHolder = new TicketYearCheckSuccessHolder(act);
            ticketYearCheckSuccessHolder.init(contentParent);
            ticketYearCheckSuccessHolder.setData(checkResult,NetStatus,ticketCode,codeType, peopleNum);
        }else {
            TicketCheckSuccessHolder ticketCheckSuccessHolder = new TicketCheckSuccessHolder(act);
            ticketCheckSuccessHolder.init(contentParent);
            ticketCheckSuccessHolder.setData(checkResult,NetStatus,ticketCode,codeType);
        }
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        // Shows the result area and builds a failure view from the message, code and code type.
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckFailHolder failHolder = new TicketCheckFailHolder(act);
        failHolder.init(contentParent);
        failHolder.setData(news, ticketCode, codeType);
    }


}
