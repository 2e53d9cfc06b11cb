/*
 * Shows the result screen for a successful ticket check and records the check in the local
 * database when the user confirms. The intent provides the ticket code, its type, the network
 * status text and a serialized CheckResult whose ticket number and times fill the views. Work and
 * Print both write one TicketCheckCacheInfo row through Insert and then finish; the return button
 * finishes without writing.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.database.MyDataBaseDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketCheckSuccess extends Activity implements View.OnClickListener{

	private TextView TicketName;
	private TextView PeopleNum;
	private SharedPreferences sp;
	private LinearLayout brnReturn;
	private TextView title;
	private TextView tv_cell;
	private TextView NetStatus ;
	private String showNetStatus;
	private Activity act;
	String code ;
	CheckResult cr ;
	private int peopleNum = 0 ;
	int type ;
	String ticketName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_ok);
		findViewById(R.id.actionParent).setVisibility(View.VISIBLE);
		act=this;
		Intent intent = getIntent();
		showNetStatus = intent.getStringExtra("NetStatus");
		code = intent.getStringExtra("code");
		type = intent.getIntExtra("type", 0);
		peopleNum = intent.getIntExtra("peopleNum" , 0);
		// cr is null when the extra is missing; a toast says so, and initView leaves the ticket
		// name and count fields as laid out.
		cr = (CheckResult)intent.getSerializableExtra("result");
		if(cr==null)
			Toast.makeText(act , "检票信息未能获取！" , Toast.LENGTH_SHORT).show();
		initView();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		TicketName = (TextView) findViewById(R.id.TicketName);
		PeopleNum =(TextView)findViewById(R.id.PeopleNum);
		if(cr!=null){
			TicketName.setText(cr.getTicketNo());
			PeopleNum.setText(""+cr.getTimes());
		}

		tv_cell = (TextView) findViewById(R.id.tv_cell);
		tv_cell.setText("检票成功");
		title = (TextView) findViewById(R.id.title);
		NetStatus = (TextView) findViewById(R.id.NetStatus);
		NetStatus.setText(""+showNetStatus);
		sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
		String Settings = sp.getString(Constants.StationSetting, "检票站点");
		title.setText(Settings);
		brnReturn = (LinearLayout) findViewById(R.id.btnReturn);
		brnReturn.setOnClickListener(this);
	}

	public void Work(View v){
		Insert();
		finish();
	}
	public void Print(View v){
		Insert();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReturn:
				finish();
				break;
		}
	}

	/**
	 * Builds one cache row from the code, the type, the saved DeptCode (empty string if none) and
	 * the current time formatted with Chinese date and time units, then adds it and closes the
	 * DAO. sp is assigned in initView during onCreate, so the null check matters only if Insert
	 * runs before that.
	 */
	public void Insert(){
		if(sp!=null){
			String StationCode = sp.getString(Constants.DeptCode , "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			MyDataBaseDao mDao = MyDataBaseDao.getInstance(act);
			TicketCheckCacheInfo cache = new TicketCheckCacheInfo();
			cache.TicketCode = code ;
			cache.StationCode = StationCode ;
			cache.type = type ;
			cache.Date = sdf.format(new Date());
			cache.UplodaStatus="False";
			// The row is marked uploaded only when the network status text exactly equals the
			// normal-status string; any other text, including a missing extra, leaves it "False".
			if("正常".equals(showNetStatus)){
				cache.UplodaStatus="True";
			}
			mDao.add(cache);
			mDao.Close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
