package com.drarito.IdReader.controller;

import android.nfc.tech.NfcB;

import java.io.IOException;

/**
 * @文件 NfcController.java
 *
 */
public class NfcController {

    /**
     * Wrapped tag handle. Every call goes through it, and IOExceptions are turned into false or
     * null instead of being thrown.
     */
    private NfcB mNfcB;
    
	
	/**
	 * @描述 构造
	 * @param b
	 */
	public NfcController(NfcB b){
		mNfcB = b;
	}
	
	/**
	 * @描述 打开设备
	 * @return true：成功  false：失败
	 */
	public  boolean open(){
		boolean result = false;
		try {
			mNfcB.connect();
            result = true;
		} catch (IOException e) {
			e.printStackTrace();
		    result=false;
		}
		return result;
	}
	
	/**
	 * @描述  关闭设备
	 * @return true：成功  false：失败
	 */
	public boolean close(){
		boolean result =false;
		try {
			mNfcB.close();
            result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
       return result;
	}
	
	/**
	 * @描述 设备是否打开
	 * @return true：已打开  false：未打开
	 */
	public boolean hasOpen(){
		boolean result =false;
    	try {
    		// Any exception here, not just IOException, reports the tag as not connected.
    		result = mNfcB.isConnected();
    	} catch (Exception e) {
    		e.printStackTrace();
			result =false;
    	}
    	return result;
	}
	
	/**
	 * @描述 数据通信
	 * @param data 发送的数据
	 * @return 接收的数据
	 */
	public byte[] transceive(byte [] data){
		byte[] result = null;
		try {
			// Null means the exchange threw IOException, so callers must null-check the response.
			result = mNfcB.transceive(data);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}


}
