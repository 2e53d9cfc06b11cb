/*
 * Base class for card-reading fragments that holds the serial port and its two streams for
 * subclasses. onActivityCreated fetches MyApplication, which onResume then asks for the port and
 * its streams. onDestroy closes the port through the application.
 */
package com.caldetra.xqsAscan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import android_serialport_api.SerialPort;

import com.caldetra.xqsAscan.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/**
 * 读取身份证，基类
 */
public abstract class IndentityBaseFragment extends Fragment {
    protected InputStream mInputStream;
    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    protected MyApplication mApplication;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mApplication = (MyApplication) getActivity().getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mApplication.closeSerialPort();
        mSerialPort = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three exceptions are swallowed. On failure the streams keep their earlier values,
        // null on the first resume, so subclasses must check them before use.
        try {
            mSerialPort = mApplication.getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
        } catch (SecurityException e) {
        } catch (IOException e) {
        } catch (InvalidParameterException e) {
        }

    }

}
