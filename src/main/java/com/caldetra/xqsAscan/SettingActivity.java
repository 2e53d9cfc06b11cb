/*
 * Settings screen that opens station settings, uploads cached check records behind a progress
 * popup, downloads and installs an update package, and shows the installed version. Background
 * work reports back only through the handler: the IUploadListener callbacks post codes 1 to 4, and
 * the download thread posts codes 5 to 7. The handler runs on the thread that built the activity,
 * so it updates the popup, the progress dialog and the views there. One PopupWindow is reused for
 * the progress ring, the success view and the failure view by swapping its content view. Views and
 * helpers are rebuilt in Init on every onStart, so they exist only after the first start.
 */
package com.caldetra.xqsAscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.Interface.IUploadListener;
import com.caldetra.xqsAscan.bean.TicketCheckCacheInfo;
import com.caldetra.xqsAscan.http.CheckTicketManager;
import com.caldetra.xqsAscan.util.UplodaTool;
import com.caldetra.xqsAscan.view.RoundProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SettingActivity extends Activity implements OnClickListener,IUploadListener{

	private TextView title;
	private TextView tv_cell;
	private LinearLayout btnReturn;
	private LinearLayout SettingCheck;
	private Activity act;
	private TextView Upload;
	private ImageView showData;
	private LinearLayout MyContent;
	private UplodaTool up;
	/**
	 * Assigned only by UpLoad when the progress layout is inflated; handler cases 1 and 2 write to
	 * it, so those cases rely on UpLoad having run first.
	 */
	private RoundProgressBar progressBar1;
	private LinearLayout ShowTitle;
	private PopupWindow popWindow;
	private CheckTicketManager checkManager;
	private DataManager dataManager;
	/**
	 * Created by Update and used by the download thread and handler cases 5 to 7; stays null until
	 * the first update download.
	 */
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		act = this;
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Init runs on every start rather than once in onCreate, so getCanUp is evaluated again
		// and the upload icon is refreshed each time the screen comes back into view.
		Init();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closing the popup on pause keeps it from staying attached to a window that is leaving
		// the foreground.
		dismiss();
	}
	private void DialogDismiss(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}


	}
	private void showToast()
	{
		Toast.makeText(act,"下载失败",Toast.LENGTH_SHORT).show();
	}
	private void Init() {
		title=(TextView) findViewById(R.id.title);
		title.setText("设置");
		tv_cell =(TextView)findViewById(R.id.tv_cell);
		tv_cell.setVisibility(View.GONE);
		SettingCheck =(LinearLayout)findViewById(R.id.SettingCheck);
		SettingCheck.setOnClickListener(this);
		Upload = (TextView)findViewById(R.id.Upload);
		Upload.setOnClickListener(this);
		showData = (ImageView)findViewById(R.id.showData);
		btnReturn=(LinearLayout) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(this);
		MyContent = (LinearLayout)findViewById(R.id.MyContent);
		ShowTitle = (LinearLayout)findViewById(R.id.ShowTitle);
		// Passing this registers the activity as the upload listener, so upload progress and
		// results arrive through the On callbacks below.
		up = new UplodaTool(act, this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ShowTitle.measure(0,0);
		ShowTitle.getMeasuredHeight();
		// The popup spans the full display width and the display height less 75 pixels. It is
		// focusable and ignores outside touches, so it stays until a button in its content
		// dismisses it.
		popWindow = new PopupWindow(dm.widthPixels, dm.heightPixels-75);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#797979"));
		popWindow.setBackgroundDrawable(dw);
		checkManager = CheckTicketManager.init();
		dataManager = DataManager.init();
		// The red icon shows when getCanUp returns true and the plain one otherwise; the buttons
		// in handler case 3 reset it to plain.
		if(getCanUp())
			showData.setImageResource(R.drawable.upload_red);
		else
			showData.setImageResource(R.drawable.upload);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.SettingCheck://验票站点设置
				Intent intent = new Intent(act, StationSettingActivity.class);
				startActivity(intent);
				break;
			case R.id.Upload://上传
				UpLoad();

				break;
			case R.id.btnReturn://返回
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for a password. If the text is non-empty after trimming, it goes to
	 * CheckTicketManager.CanSetStation along with DataManager listeners bound to the handler; an
	 * empty entry just closes the dialog. The runnable is invoked directly with run(), so the call
	 * is made on the main thread before the dialog is dismissed.
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("提示");
		builder.setMessage("请输入密码");
		final EditText input = new EditText(act);
		input.setWidth(500);
		input.setHeight(60);
		input.setPadding(8,0,0,0);
		input.setTextColor(Color.parseColor("#333333"));
		input.setTextSize(20);
		builder.setView(input);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						String password = input.getText().toString().trim();
						if(TextUtils.isEmpty(password))
							return ;
						checkManager.CanSetStation(null ,
								dataManager.GetCanSetStationListener(handler , password) ,
								dataManager.GetCanSetStationErrorListener(handler));
					}
				};
				runnable.run();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",null);
		builder.show();
	}

	/**
	 * Codes: 1 sets the ring maximum, 2 sets its progress, 3 shows the success view, 4 shows the
	 * failure view with the message text, 5 updates the download dialog, 6 installs the downloaded
	 * file, 7 reports a failed download, and 8 opens station settings. The casts of msg.obj rely
	 * on each sender passing an Integer, File or String that matches its code.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case 1:
					int max = (int)msg.obj;
					progressBar1.setMax(max);
					break;
				case 2:
					int pro = (int)msg.obj;
					progressBar1.setProgress(pro);
					break;
				// The progress popup is dismissed first and then shown again with the success
				// layout; either of its buttons closes it and resets the icon to plain.
				case 3:
					dismiss();
					View view = View.inflate(act, R.layout.my_dialog, null);
					TextView UpOk = (TextView)view.findViewById(R.id.UpOk);
					ImageView mClose = (ImageView)view.findViewById(R.id.mClose);
					mClose.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
							showData.setImageResource(R.drawable.upload);
						}
					});
					UpOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
							showData.setImageResource(R.drawable.upload);
						}
					});
					popWindow.setContentView(view);
					if (!popWindow.isShowing()) {
						popWindow.showAtLocation(MyContent, Gravity.BOTTOM,
								0, 0);
					}
					break;
				case 4:
					dismiss();
					String msg1 = (String)msg.obj;
					CreateDialog(msg1);
					break;
				case 5://下载进度
					int value = (int) msg.obj;
					if (pd != null) {
						pd.setProgress(value);
					}
					break;
				case 6://下载完成
					File file = (File) msg.obj ;
					// The install intent is sent before the dialog closes; the file already passed
					// hasOwnSignature on the download thread.
					installApk(file);
					DialogDismiss();
					break ;
				case 7://下载失败
					DialogDismiss();
					showToast();
					break ;
				case 8:
					Intent intent = new Intent(act, StationSettingActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Each listener callback only posts a handler message, so the views are touched on the
	 * handler's thread whichever thread makes the call.
	 */
	public void OnSucess() {
		handler.sendEmptyMessage(3);
	}
	public void OnFail(String FailNews) {
		Message msg = handler.obtainMessage(4, FailNews);
		handler.sendMessage(msg);
	}
	public void OnProgress(int progress) {
		Message msg = handler.obtainMessage(2, progress);
		handler.sendMessage(msg);
	}
	public void OnMaxProgress(int max) {
		Message msg = handler.obtainMessage(1, max);
		handler.sendMessage(msg);
	}
	public void OnSameOneFail(TicketCheckCacheInfo error){

	}
	@SuppressLint("InflateParams")
	private void CreateDialog(String News){
		View view = View.inflate(act, R.layout.my_dialog2, null);
		TextView showText = (TextView)view.findViewById(R.id.showText);
		TextView Last = (TextView)view.findViewById(R.id.Last);
		TextView Again = (TextView)view.findViewById(R.id.Again);
		ImageView mClose = (ImageView)view.findViewById(R.id.mClose);
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		showText.setText(News);
		Last.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Again.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpLoad();
			}
		});
		popWindow.setContentView(view);
		if (!popWindow.isShowing()) {
			popWindow.showAtLocation(MyContent, Gravity.BOTTOM,
					0, 0);
		}
	}
	/**
	 * The upload starts before the progress layout is inflated. Messages 1 and 2 are handled on
	 * the main thread only after this click handler returns, so progressBar1 is already set when
	 * they arrive. When the popup is already showing (from Again), only its content is swapped.
	 */
	private void UpLoad(){
		up.Upload();
		View view = View.inflate(act, R.layout.popwindow_orogress_bar, null);
		progressBar1 = (RoundProgressBar)view.findViewById(R.id.progressBar1);
		popWindow.setContentView(view);
		if (!popWindow.isShowing()) {
			popWindow.showAtLocation(MyContent, Gravity.BOTTOM,
					0, 0);
		}
	}
	private void dismiss(){
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}
	private boolean getCanUp(){
		return up.getCanUp();
	}

	/**
	 * Opens a horizontal progress dialog and downloads Constants.UpdateApkUrl on a new thread. A
	 * null file, a signature mismatch or any exception posts code 7, and a mismatching file is
	 * deleted first. Only a file whose package name and signatures match this app posts code 6 and
	 * is installed.
	 */
	public void Update(View view){
		final String StrPath = Constants.UpdateApkUrl;
		Uri uri = Uri.parse(StrPath);
		final String download=uri.toString();
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread(){
			public void run() {
				try {
					File file = getFileFromServer(download, pd);

					if(file==null)
						handler.sendEmptyMessage(7);
					else if(!hasOwnSignature(file)){
						file.delete();
						handler.sendEmptyMessage(7);
					}
					else{
						Message msg = handler.obtainMessage(6,file) ;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					//下载失败
					handler.sendEmptyMessage(7);
				}
			};
		}.start();
	}
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and has a signature array equal to the installed one element by element
	 * in order, as Arrays.equals compares. A failed lookup of the app's own package returns false.
	 */
	private boolean hasOwnSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * Returns null when external storage is not mounted or the response code is not 200. Otherwise
	 * it streams the body into a fixed file in the external storage root, overwriting any earlier
	 * download. After each read it posts code 5 with the running byte total; for example, a
	 * 2500-byte body read in full 1024-byte chunks posts 1024, 2048 and 2500. Exceptions propagate
	 * to the catch in Update.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		//如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			if(conn.getResponseCode() == 200 )
			{
				//获取到文件的大小
				pd.setMax(conn.getContentLength());
				InputStream is = conn.getInputStream();
				File file = new File(Environment.getExternalStorageDirectory(), "zjoy_scan.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len ;
				int total=0;
				while((len =bis.read(buffer))!=-1){
					fos.write(buffer, 0, len);
					total+= len;
					Message msg = handler.obtainMessage(5, total);
					handler.sendMessage(msg);
				}
				fos.close();
				bis.close();
				is.close();
				return file;
			}
			else{
				return null;
			}
		}
		return null;
	}

	/**
	 * Shows the versionName of the installed package in an alert, where both buttons just close
	 * it; if the package is not found, the stack trace is printed and no dialog appears.
	 */
	public void ShowVersion(View v){

		//获取包管理器
		PackageManager pm = getPackageManager();
		//获取包信息
		try {

			PackageInfo info = pm.getPackageInfo(act.getPackageName(), 0);
			String versionName = info.versionName ;
			AlertDialog.Builder alert = new AlertDialog.Builder(act) ;
			alert.setTitle("版本提示");
			alert.setMessage("当前版本号名称是"+versionName);
			alert.setNegativeButton("取消", null) ;
			alert.setPositiveButton("确定", null) ;
			alert.show();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			//没有找到包名
		}
	}

}
