/*
 * Feeds check-log entries to a list view through BaseAdapter. getCount reports the size of the
 * list passed in, getItem returns the entry at a position, and getView fills one row per entry
 * from the item_check_log layout. Each new row gets a ViewHolder with its four TextViews, stored
 * as the row's tag, so a recycled row is refilled without looking its views up again.
 */
package com.caldetra.xqsAscan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckLogBean;

import java.util.List;

public class CheckLogAdapter extends BaseAdapter {
    private Activity activity;
    private List<CheckLogBean.DataBean> data;

    public CheckLogAdapter(Activity activity, List<CheckLogBean.DataBean> data) {
        this.activity = activity;
        this.data = data;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown instead of the adapter failing.
        if (data != null) {
            return data.size();
        }

        return 0;
    }

    @Override
    public CheckLogBean.DataBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as a tag. Only a new row is inflated, with
        // no parent, and then tagged.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_check_log, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CheckLogBean.DataBean item = getItem(position);
        viewHolder.checkTime.setText(item.getCheckTime());
        // Appending "" turns the count into a string, so setText always receives text and never a
        // resource id.
        viewHolder.PeopleNum.setText(item.getPersonNum() + "");
        viewHolder.ticketName.setText(item.getTicketName());
        viewHolder.ticketNum.setText(item.getTicketNo());


        return convertView;
    }

    /**
     * Holds the row's four TextViews so getView can fill them directly.
     */
    public class ViewHolder {
        public TextView ticketName, ticketNum, PeopleNum, checkTime;

        public ViewHolder(View view) {
            ticketName = (TextView) view.findViewById(R.id.TicketName);
            ticketNum = (TextView) view.findViewById(R.id.ticketNum);
            PeopleNum = (TextView) view.findViewById(R.id.PeopleNum);
            checkTime = (TextView) view.findViewById(R.id.checkTime);
        }
    }
}
