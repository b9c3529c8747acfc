/*
 * Checks device facts under Robolectric with a 640 by 360 landscape mdpi screen: screen size and
 * resolution, the subscriber id's fallback to the wifi MAC address, and the package name bytes.
 */
package com.easy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.easy.other.DeviceInfo;
import com.rensabex.JniUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DeviceFactsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screenSizeAndResolutionPutTheShortSideFirstInLandscape() {
		// The screen is 640 wide in landscape, yet both results put 360 first.
		assertArrayEquals(new Integer[] { 360, 640 }, DeviceInfo.getScreenSize(app));
		assertEquals("360:640", new String(JniUtils.getScreenResolution(app)));
	}

	@Test
	public void subscriberIdFallsBackToTheMacWithoutColons() {
		// A null subscriber id forces the fallback; the MAC is then set on the wifi connection
		// info.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("aabbccddeeff", DeviceInfo.getSubscriberIdOrMac(app));
	}

	@Test
	public void packageNameBytesGiveThePackageName() {
		// The test application's package is com.easy.
		assertEquals("com.easy", new String(JniUtils.getPackageNameBytes(app)));
	}
}
