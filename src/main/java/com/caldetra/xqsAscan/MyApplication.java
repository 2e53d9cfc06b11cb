/*
 * Application object that sets up process-wide services once at startup: the request manager, the
 * crash handler, the DataManager singleton with its speech helper, and a receiver for connectivity
 * changes. It also owns one serial port, opened lazily on the first getSerialPort call with
 * settings read from preferences and then reused by every caller until closeSerialPort drops it.
 */
package com.caldetra.xqsAscan;

import android.app.Application;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import com.caldetra.xqsAscan.Service.StartReceiver;
import com.caldetra.xqsAscan.http.RequestManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class MyApplication extends Application {
	public SerialPortFinder mSerialPortFinder = new SerialPortFinder();
	private SerialPort mSerialPort = null;

	private StartReceiver myReceiver;

	/**
	 * On the first call it reads the DEVICE and BAUDRATE preferences, defaulting to "/dev/ttyMT2"
	 * and "115200". Integer.decode also accepts forms like "0x1C200", and non-numeric text throws
	 * NumberFormatException. Later calls return the same open port without reading the preferences
	 * again.
	 */
	public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
		if (mSerialPort == null) {
			/* Read serial port parameters */
			SharedPreferences sp = getSharedPreferences("android_serialport_api.sample_preferences", MODE_PRIVATE);
			String path = sp.getString("DEVICE", "/dev/ttyMT2");
			int baudrate = Integer.decode(sp.getString("BAUDRATE", "115200"));

			/* Check parameters */
			if ((path.length() == 0) || (baudrate == -1)) {
				throw new InvalidParameterException();
			}
			mSerialPort = new SerialPort(new File(path), baudrate, 0);

		}
		return mSerialPort;
	}

	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			// Clearing the field makes the next getSerialPort call reopen the port with fresh
			// preference values.
			mSerialPort = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("--------TAG-------", "onCreate");

		RequestManager.init(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance();
		DataManager dataManager = DataManager.init();
		// Setting up speech here, at process start, means DataManager.speak(String) can be called
		// from any screen without a NullPointerException.
		dataManager.initAudioUtil(getApplicationContext());
		registerReceiver();   //Receiver

	}


	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// CONNECTIVITY_ACTION delivers network-change broadcasts to StartReceiver for as long as
		// this registration lasts.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new StartReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	public void onTerminate() {
		Log.d("--------TAG-------", "onTerminate");
		super.onTerminate();
		unregisterReceiver(myReceiver);
	}


}
