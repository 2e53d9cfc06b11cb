/*
 * Shows the result screen for a failed ticket check: the failure reason, the checked code labelled
 * by its kind, and the saved station name as the title. The launching intent supplies news, code
 * and type; onCreate stores them, and initView fills the views on every onStart. The return button
 * and Work both just finish the activity.
 */
package com.caldetra.xqsAscan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TicketCheckFail extends Activity implements
		View.OnClickListener {

	private LinearLayout brnReturn;
	private String news;
	private SharedPreferences sp;
	TextView title;
	TextView codeView;
	TextView reasion;
	private String code;
	private int type;
	private Activity act;
	TextView tv_cell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_fail);
		findViewById(R.id.actionParent).setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		String result = intent.getStringExtra("news");
		code = intent.getStringExtra("code");
		// type picks the label in initView: 1 ticket number, 2 phone number, 3 ID card, 4 annual
		// card number. The default 0, or any other value, leaves codeView as laid out.
		type = intent.getIntExtra("type", 0);
		news = result;
		act = this;
	}
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}
	private void initView() {
		reasion = (TextView) findViewById(R.id.reasion);
		reasion.setText(""+news);
		tv_cell =(TextView)findViewById(R.id.tv_cell);
		tv_cell.setText("");
		title = (TextView) findViewById(R.id.title);
		sp = getSharedPreferences(Constants.SettingInfo, MODE_PRIVATE);
		// A fixed station name is used when no station setting has been saved.
		String Settings = sp.getString(Constants.StationSetting, "浪漫樱花站-检票");
		title.setText(Settings);

		brnReturn = (LinearLayout) findViewById(R.id.btnReturn);
		brnReturn.setOnClickListener(this);
		
		codeView= (TextView) findViewById(R.id.codeView);
		switch (type) {
		case 1:
			codeView.setText("票号："+code);
			break;
		case 2:
			codeView.setText("手机号："+code);
			break;
		case 3:
			codeView.setText("身份证："+code);
			break;
		case 4:
			codeView.setText("年卡编号："+code);
			break;

		default:break;
		}
	}
	
	/**
	 * 我知道了
	 * @param v
	 */
	public void Work(View v){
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
}
