/*
 * Returns a device identifier: the ANDROID_ID setting, or the telephony device id when ANDROID_ID
 * equals one fixed value.
 */
package com.allenex.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class UUIDUtil {
	public static String getUUID(Context contekt){
	        String androidId = Settings.Secure.getString(contekt.getContentResolver(),Settings.Secure.ANDROID_ID);  
	        // 部分设备返回同一个固定的ANDROID_ID，此时改用IMEI
	        if("9774d56d682e549c".equals(androidId)){  
	            TelephonyManager tm = (TelephonyManager) contekt.getSystemService(Context.TELEPHONY_SERVICE);  
	            String imei = tm.getDeviceId();  
	            // The device id is returned as is; no further fallback is tried after it.
	            return imei;  
	        }  
	        return androidId;  
	    }  
}
