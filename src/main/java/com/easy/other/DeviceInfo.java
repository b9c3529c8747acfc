/*
 * Collects device identifiers and screen dimensions from Android system services: the screen size
 * in portrait order, the lowercased IMEI, and the subscriber ID with the Wi-Fi MAC address as its
 * fallback. The MAC lookup has its own fallback: if Wi-Fi is off, it switches Wi-Fi on and polls
 * for the address. Telephony failures are printed and turned into empty strings instead of being
 * thrown.
 */
package com.easy.other;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo
{
    /**
     * Returns {shorter side, longer side} whatever the orientation, so a 1920x1080 landscape
     * display yields {1080, 1920}.
     */
    public static Integer[] getScreenSize( Context context )
    {
        Display display = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        boolean isPortrait = display.getWidth() < display.getHeight();
        int height = isPortrait ? display.getHeight() : display.getWidth();
        int width = isPortrait ? display.getWidth() : display.getHeight();
        return new Integer[] { width, height };
    }

    public static String getDeviceId( Context context )
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        try
        {
            String imei = manager.getDeviceId();
            // A null or empty IMEI is returned as "", so this method never returns null.
            if( TextUtils.isEmpty( imei ) )
            {
                return "";
            }
            else
            {
                return imei.toLowerCase();
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSubscriberIdOrMac( Context context )
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        String smid = null;
        try
        {
            smid = manager.getSubscriberId();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        // The MAC is used when the subscriber ID is null, empty, or its lookup threw; the result
        // can then be null if the Wi-Fi retry also finds nothing.
        if( smid == null || smid.equals( "" ) )
        {
            smid = getMacAddress( context );
        }
        return smid;
    }
    
    public static String getMacAddress(Context context) {
		String mac = readMacAddress(context);
		if (TextUtils.isEmpty(mac)) {
			mac = tryReadMacAfterEnableWifi(context);
		}
		return mac;
	}

	private static String readMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wifi.getConnectionInfo().getMacAddress();
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = "";
		}
		else {
			// Colons are stripped, so "aa:bb:cc" becomes "aabbcc".
			macAddress = macAddress.replaceAll(":", "");
		}

		return macAddress;
	}

	private static String tryReadMacAfterEnableWifi(Context context) {
		String mac = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnabled = wifiManager.isWifiEnabled();
		// Wi-Fi is only toggled when it was off; if it was already on, this returns null without
		// reading again. Wi-Fi is switched back off only after a read succeeds within the five
		// one-second waits.
		if (!isWifiEnabled) {
			wifiManager.setWifiEnabled(true);
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				mac = readMacAddress(context);
				if (!TextUtils.isEmpty(mac)) {
					wifiManager.setWifiEnabled(false);
					break;
				}
			}
		}

		return mac;
	}
}
