package com.ixrorex.io;

import android.os.SystemClock;

public class EmGpio {
    static{
        // Every native method below needs this library, so a missing library fails the first use
        // of the class with UnsatisfiedLinkError.
        System.loadLibrary("hjh-gpio");
    }

    /**
     * 初始化GPIO
     */
    public static native boolean gpioInit();

    /**
     *  结束gpio设备
     */
    public static native boolean gpioUnInit();

    /**
     * 设置GPIO为输入
     * @param index
     * @return
     */
    public static native boolean setGpioInput(int index);

    /**
     *  设置gpio为输出
     * @param index
     * @return
     */
    public  static native boolean setGpioOutput(int index);

    /**
     * 设置gpio为高
     * @param index
     * @return
     */
    public static native boolean setGpioDataHigh(int index);

    /**
     * 设置gpio为低
     *
     * @param index
     * @return
     */
    public static native boolean setGpioDataLow(int index);

    /**
     * 获取gpio的最大编号
     * @return
     */
    public static native int getGpioMaxNumber();
    /**
     * 设置某个端口指定电平
     * @param index 端口号
     * @param level 0关 1开
     * @return
     */
    public static native boolean setCurrent(int index,int level,int timeMs);
    /**
     * 获取某个端口指定电平
     * @param index 端口号
     * @return
     */
    public static native int getCurrent(int index);
    public static native boolean setSd30Mode(int index, int level, int dlay, int num, int timeInterval);
    /**
     * 设置指定端口的事件驱动参数
     * @return
     */
    public static native boolean newSetCurrent(int coil, int count, int mode, int low, int lowDur, int lowStage, int delay, int high, int highStage, int timeout);
    /**
     * 获取指定端口的事件驱动参数
     * @param con  端口号
     * @param flag 控制的选项
     * @return
     */
    public static native int newGetCurrent(int con, int flag);

    /**
     * 设置某个输出端口输出电平
     * @param index 端口号
     * @param level 0关 1开
     * @return
     */
    public static boolean setGPIO(int index,int level){
        // The device is opened and closed on each call. The result is that of gpioUnInit only; the
        // direction and level calls are not checked.
        if(true == gpioInit()) {
            setGpioOutput(index);
            if (level == 0) {
                setGpioDataLow(index);
            } else {
                setGpioDataHigh(index);
            }
            return gpioUnInit();
        }
        // Uninit still runs after a failed init, and the result is false either way.
        gpioUnInit();
        return false;
    }

    /**
     * Drives the pin low for ms milliseconds, then high. The result is that of the high write.
     */
    public static boolean setGPIO_Pulse(int index, int ms){
        boolean res = false;
        if(true == gpioInit()) {
            setGpioOutput(index);
            setGpioDataLow(index);
            // Blocks the calling thread for the whole pulse.
            SystemClock.sleep(ms);
            res = setGpioDataHigh(index);
            gpioUnInit();
            return res;
        }
        gpioUnInit();
        return res;
    }
}
