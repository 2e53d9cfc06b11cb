/*
 * Shows the most recently scanned ticket code in a one-row list and displays ticket check results
 * in a content area. onCreateView inflates the layout, and init wires the buttons and an adapter
 * backed by the code list. setData replaces the list with one non-empty code. OK and Cancel both
 * empty the list, and Cancel also asks the host MainActivity to clear its data, which onPause does
 * too. Sucess and Faild, reached through getCheckListener, build a success or failure holder
 * inside contentParent. The host must be a MainActivity because onClick and onPause cast to it.
 */
package com.caldetra.xqsAscan.iraser;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetra.xqsAscan.MainActivity;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;

import java.util.ArrayList;

public class IraserScanFragment extends Fragment implements View.OnClickListener,CheckListener {

    /**
     * Host activity from onAttach, used for inflation and holders and cast to MainActivity in
     * onClick and onPause.
     */
    private Activity act ;
    private View view;
    private LinearLayout codeView;
    private MyAdapter adapter;
    private Button bt_OK,bt_Cancel;
    /**
     * Backing data for MyAdapter, created in init, so it is null until onCreateView has run.
     * setData keeps it at no more than one entry.
     */
    private ArrayList<String> code;
    private TextView codeText;
    private LinearLayout contentParent;
    private ListView showList;

    /**
     * 重写此方法以获取当前Activity对象
     * @param activity
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used. init must come after,
        // because it looks up views in this view.
        view = View.inflate(act, R.layout.f_iraser_scan,null);
        init();
        return view;
    }

    /**
     * 初始化控件、点击事件和列表适配器
     */
    private void init() {
        showList = (ListView) view.findViewById(R.id.showList);
        contentParent = (LinearLayout) view.findViewById(R.id.contentParent);
        codeText = (TextView) view.findViewById(R.id.Code);
        bt_Cancel = (Button)view.findViewById(R.id.bt_Cancel);
        bt_OK = (Button)view.findViewById(R.id.bt_OK);
        bt_OK.setOnClickListener(this);
        bt_Cancel.setOnClickListener(this);
        //要显示的小票
        code = new ArrayList<String>();
        adapter = new MyAdapter();
        showList.setAdapter(adapter);

    }

    /**
     * Row count follows the size of code. getView reuses convertView, keeping the looked-up
     * TextViews in its tag so findViewById runs only when a row is first inflated.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return code.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null){
                convertView = View.inflate(act,R.layout.f_show_ticket, null);
                holder = new MyViewHolder();
                holder.Index = (TextView)convertView.findViewById(R.id.Index);
                holder.Code = (TextView)convertView.findViewById(R.id.Code);
                convertView.setTag(holder);
            }else{
                holder = (MyViewHolder) convertView.getTag();
            }
            // Shows a 1-based index, so position 0 appears as "1".
            holder.Index.setText(position + 1 + "");
            holder.Code.setText(code.get(position));
            return convertView;
        }
    }

    class MyViewHolder{
        TextView Index,Code;
    }

    /**
     * 显示扫描到的小票
     */
    public void setData(String Data) {
        // Null or empty input is ignored and the current row stays. Otherwise the list is cleared
        // first, so scanning A and then B leaves only B.
        if(!TextUtils.isEmpty(Data)) {
            code.clear();
            code.add(Data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The local variable shadows the field. The cast throws ClassCastException if the host is
        // not a MainActivity.
        MainActivity act = ((MainActivity) this.act);
        act.MyCodeBuffer.toString();
        switch (v.getId()) {
            case R.id.bt_Cancel:
                // Cancel also clears the activity-side data, while OK below only empties the
                // displayed list.
                act.DataClear();
                code.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_OK:
                code.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // code is null if onCreateView never ran, so this check keeps adapter from being used
        // before init.
        if (act!=null && code != null){
            ((MainActivity) act).DataClear();
            code.clear();
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {
        // Each result creates a new holder attached to contentParent. peopleNum is not passed on.
        TicketCheckSuccessHolder holder  = new TicketCheckSuccessHolder(act);
        holder.init(contentParent);
        holder.setData(checkResult,NetStatus,ticketCode,codeType);
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        TicketCheckFailHolder holder = new TicketCheckFailHolder(act);
        holder.init(contentParent);
        holder.setData(news,ticketCode,codeType);
    }

    /**
     * Returns this fragment so callers can register it where a CheckListener is expected.
     */
    public CheckListener getCheckListener(){
        return this;
    }

}
