/*
 * Holds a SIM card's ICCID and serial number, and offers a helper that renders a slice of bytes as
 * uppercase hex.
 */
package com.drarito.IdReader.domain;

public class SimCard {

	private static final String TAG = "SimCard";
	private String Iccid;
	private String Sn;
	private  static String bytesToHexString(byte[] src){   
	   if (src == null) 
	   	return null;
       String stmp="0123456789ABCDEF";

	    StringBuilder sb = new StringBuilder("");
	    for (int i = 0; i < src.length; i++) {
	        // Each byte becomes two hex digits, high nibble first; masking with 0x0F drops sign
	        // extension, so byte -1 (0xFF) gives "FF".
	        sb.append(stmp.charAt((src[i]>>4)&0x0F));
	        sb.append(stmp.charAt((src[i])&0x0F));
	    }
	
    return sb.toString();
	} 
	public static String byteTransform(byte[] data, int index, int len) {
	
		if (data == null) 
			return null;
	
		// A range past the array end is clamped: length 5, index 2, len 10 gives len 3, while a
		// clamped length under 2 returns null.
		if (data.length < len + index) {
			len = data.length - index;
	
			if (len < 2) 
				return null;
		}
	
		byte[] temp = new byte[len];
		for (int temIndex = 0; temIndex < len; ++temIndex) {
			temp[temIndex] = data[index + temIndex];
		}
	
		return bytesToHexString(temp);		
	}

	public String getIccid() {
		return Iccid;
	}

	public void setIccid(String iccid) {
		Iccid = iccid;
	}

	public String getSn() {
		return Sn;
	}

	public void setSn(String sn) {
		Sn = sn;
	}

}
