/*
 * Feeds a list of CheckSpot objects to a list view, one row per spot, each row inflated from
 * ada_setting and showing the spot's FullName. The adapter keeps a reference to the caller's list,
 * so later changes to that list show up in the next layout. Rows passed back for reuse are filled
 * again instead of being inflated anew, and the item id is simply the position.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetra.xqsAscan.bean.CheckSpot;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter{
	private Activity act;
    public MyAdapter(Activity act, ArrayList<CheckSpot> data){
		this.act = act;
		this.data = data;
	}
	private ArrayList<CheckSpot> data;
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
		return posi;
	}

	@Override
	public View getView(int position, View conv, ViewGroup parent) {
		CheckSpot s  = data.get(position);
		if(conv == null){
			conv = View.inflate(act, R.layout.ada_setting, null);
		}
		TextView item = (TextView) conv.findViewById(R.id.item);
		// String concatenation turns a null FullName into the literal text "null" instead of
		// throwing.
		item.setText(""+s.FullName);
		return conv;
	}
	
}
