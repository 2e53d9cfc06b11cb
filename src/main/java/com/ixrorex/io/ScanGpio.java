/*
 * Switches a scan engine's power and scan lines by driving GPIO pins, choosing one of two pin
 * sequences by whether Build.FINGERPRINT contains "msm8953". The open methods raise or pulse lines
 * with short sleeps between steps, and the close methods set them to fixed levels. Every method
 * catches and ignores all exceptions, so a failure stops its sequence at that step without any
 * report.
 */
package com.ixrorex.io;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ixrorex.i2ctools.i2c;

public class ScanGpio{
    private static final String TAG = "ScanGpio";

    //端口号、位数、输出状态
    //开扫描电源
    public void openPower() {
        try {
            Log.d(TAG, "openPower: Build.FINGERPRINT=" + Build.FINGERPRINT);
            // Any other fingerprint takes the longer sequence that mixes i2c.gpioset calls with
            // EmGpio.setGPIO.
            if (Build.FINGERPRINT.contains("msm8953")) {
                i2c.gpioset(1, 3, 1);
            } else {
                //scan power, 激光电源
                i2c.gpioset(0, 69, 1);
                i2c.gpioset(0, 98, 0);
                SystemClock.sleep(10);
                i2c.gpioset(0, 98, 1);
                //扫描引擎引脚0-0 PB2
                EmGpio.setGPIO(111, 0);
                // Each EmGpio.setGPIO call initialises and releases the GPIO device itself, so
                // this 10 ms sleep forms a low pulse between two separate device sessions.
                SystemClock.sleep(10);
                EmGpio.setGPIO(111, 1);
                //扫描引擎引脚0-1 PC5
                EmGpio.setGPIO(11, 0);
                SystemClock.sleep(10);
                EmGpio.setGPIO(11, 1);
            }
        } catch (Exception e) {
        }
    }
    //关扫描电源
    public void closePower(){
        try {
            if (Build.FINGERPRINT.contains("msm8953")) {
                i2c.gpioset(1, 3, 0);
            } else {
                //scan power, 激光电源
                i2c.gpioset(0, 69, 0);
                i2c.gpioset(0, 98, 0);
                //扫描引擎引脚0-0 PB2
                EmGpio.setGPIO(111, 0);
                //扫描引擎引脚0-1 PC5
                EmGpio.setGPIO(11, 0);
            }
        }catch (Exception e){
        }
    }
    //打开扫码功能
    //端口号、位数、输出状态
    public void openScan() {
        try {
            if (Build.FINGERPRINT.contains("msm8953")) {
                //先拉高再拉低
                i2c.gpioset(1, 33, 1);
                // Thread.sleep can throw InterruptedException; the catch below absorbs it, leaving
                // the line high.
                Thread.sleep(100);
                i2c.gpioset(1, 33, 0);
            } else {
                //属于scan module， 扫描唤醒
                i2c.gpioset(0, 68, 1);
                SystemClock.sleep(100);
                i2c.gpioset(0, 68, 0);
                EmGpio.setGPIO(110,1);
                Thread.sleep(100);
                EmGpio.setGPIO(110,0);
                EmGpio.setGPIO(66,1);
                Thread.sleep(100);
                EmGpio.setGPIO(66,0);
            }
        }catch (Exception e){
        }
    }
    //关闭扫码功能
    public void closeScan(){
        try {
            if (Build.FINGERPRINT.contains("msm8953")) {
                // closeScan leaves this line high, the opposite of where openScan ends it.
                i2c.gpioset(1, 33, 1);
            } else {
                i2c.gpioset(0, 68, 1);
                EmGpio.setGPIO(110,1);
                EmGpio.setGPIO(66,1);
            }
        }catch (Exception e){
        }
    }
}
