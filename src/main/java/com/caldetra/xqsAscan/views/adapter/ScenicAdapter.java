/*
 * Backs a list view with CheckSpot entries and shows each entry's FullName in the item TextView of
 * the ada_setting row layout; the list passed in is used directly, so the count and item lookups
 * read its current contents.
 */
package com.caldetra.xqsAscan.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckSpot;

import java.util.ArrayList;

public class ScenicAdapter extends BaseAdapter {
    private Activity act;
    private ArrayList<CheckSpot> data;

    public ScenicAdapter(Activity act, ArrayList<CheckSpot> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int posi) {
        return data.get(posi);
    }

    @Override
    public long getItemId(int posi) {
        // The row position doubles as the item id, so ids are not stable if the list is reordered.
        return posi;
    }

    @Override
    public View getView(int position, View conv,
                        ViewGroup parent) {
        CheckSpot spot = data.get(position);
        // A recycled row already holds the inflated layout, so only a fresh row is inflated.
        if (conv == null) {
            conv = View.inflate(act, R.layout.ada_setting, null);
        }
        TextView item = (TextView) conv.findViewById(R.id.item);

        // Concatenating with an empty string turns a null FullName into the text null.
        item.setText("" + spot.FullName);

        return conv;
    }

}
