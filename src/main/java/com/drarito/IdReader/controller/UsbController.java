/*
 * Opens a USB device's first interface with HID class, subclass 0 and protocol 0, and exchanges
 * fixed-size packets over it with bulk transfers. open() must find the interface first, because
 * getConnection() claims mInterface; only then does it pick endpoints 0 and 1 as input and output
 * and record their maximum packet sizes. alignRead() and alignWrite() each move one max-size
 * packet with a 200 ms timeout and need a successful open().
 */
package com.drarito.IdReader.controller;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * @文件 UsbController.java
 *
 */
public class UsbController {
	private static final String TAG = "UsbController";

	/**
	 * Timeout in milliseconds for each bulkTransfer call.
	 */
	private static final int TIMEOUT = 200;
	private Context mContext;
	private UsbDevice mDevice;
    private UsbEndpoint mEpOut =null;
    private UsbEndpoint mEpIn =null;

    private UsbManager mUsbManager;
    private boolean mHasOpen = false;

    /**
     * Both stay 0 until assignEndpoint() succeeds.
     */
    private int mReadMaxPacketSize = 0;
    private int mWriteMaxPacketSize = 0;

    private UsbInterface mInterface;
	private UsbDeviceConnection mConnection;

    public UsbController(Context context,UsbDevice device) {
		mContext = context;
        mDevice = device;

        mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
	}

    public int getReadMaxPacketSize(){
        return mReadMaxPacketSize;
    }

    public int getWriteMaxPacketSize(){
        return mWriteMaxPacketSize;
    }

	public boolean open() {
        mInterface = findInterface();
        if (mInterface == null) {
            return false;
        }

        mConnection = getConnection();
        if(mConnection == null){
            return false;
        }
        // mHasOpen becomes true only when both endpoints were found.
        mHasOpen = assignEndpoint();

        return  mHasOpen;
	}

	public boolean close() {
        // Only the connection is closed; the endpoint and packet-size fields keep their values
        // until the next open().
        if(mConnection != null){
            mConnection.close();
            mConnection = null;
        }


        mHasOpen = false;
        return true;
	}

	/**
	 * Sends mWriteMaxPacketSize bytes from the start of the buffer, so the buffer must hold at
	 * least that many; with a 64-byte endpoint, for example, 64 bytes go out. Returns the
	 * transferred length, or a negative value on failure.
	 */
	public int alignWrite(byte[] buffer){
        return mConnection.bulkTransfer(mEpOut, buffer, mWriteMaxPacketSize, TIMEOUT);
    }

    /**
     * Reads at most mReadMaxPacketSize bytes into the buffer, which must be at least that long;
     * returns the count, or a negative value on failure or timeout.
     */
    public int alignRead(byte[] buffer){
        return mConnection.bulkTransfer(mEpIn, buffer, mReadMaxPacketSize, TIMEOUT);
    }

    public boolean hasOpen() {
		return mHasOpen;
	}

    // HID类型 ：Class = 0x03,Subclass = 0x00;Protocol = 0x00.
    private UsbInterface findInterface() {
		UsbInterface iface = null;
        if (mDevice != null) {
            for(int index = 0; index < mDevice.getInterfaceCount(); index++) {
                iface = mDevice.getInterface(index);
                int classType = iface.getInterfaceClass();
                if ((classType == UsbConstants.USB_CLASS_HID) && (iface.getInterfaceSubclass() == 0x00) && (iface.getInterfaceProtocol() ==0x00)) {
                    break;
                } else {
                    // Reset on each mismatch so that a device without a matching interface yields
                    // null rather than its last interface.
                    iface = null;
                }
            }
        }

        return iface;
    }

    private UsbDeviceConnection getConnection() {
		UsbDeviceConnection connection = null;
        
        if ((mUsbManager == null) || (mDevice == null)) {
            return null;
        }
		connection = mUsbManager.openDevice(mDevice);
		if (connection == null) {
		    return null;
		} else {
		    // force=true detaches any kernel driver bound to the interface; if the claim fails,
		    // the opened connection is closed before null is returned.
		    if (connection.claimInterface(mInterface, true) == false) {
		        connection.close();
		        return null;
		    }
		}

        return connection;
	}

    private boolean assignEndpoint() {

    	if(mInterface!=null && mInterface.getEndpointCount() > 1){
    		// Endpoint directions are not checked: index 0 is taken as IN and index 1 as OUT.
    		mEpIn = mInterface.getEndpoint(0);
    	    mEpOut = mInterface.getEndpoint(1);
    	}
    	if(mEpIn==null||mEpOut==null){
    		return false;
    	}
    	
        mReadMaxPacketSize = mEpIn.getMaxPacketSize();
        mWriteMaxPacketSize = mEpOut.getMaxPacketSize();
        return true;
    }

}
