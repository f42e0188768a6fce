/*
 * Application subclass whose onCreate measures the screen, builds shared button layout sizes
 * scaled from a 320x480 reference, derives a device identifier, opens a private preference store
 * and initialises ConnectionManager and AppPaths. The registration-id methods and getUdid depend
 * on onCreate having run first.
 */
package tw.com.px.hdmommycan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tutk.P2PCam264.settings.AppPaths;
import com.tutk.P2PCam264.settings.ConnectionManager;

public class IOTCamViewer extends Application {
	
	public static int screenWidth;
	private static int screenHeight;
	public static LinearLayout.LayoutParams shortButtonParams;
	public static LinearLayout.LayoutParams mediumButtonParams;
	public static LinearLayout.LayoutParams wideButtonParams;
	public static LinearLayout.LayoutParams iconButtonParams;
	
	private String deviceId;
	private SharedPreferences preferences;
	
	/**
	 * A lookup failure for this app's own package name becomes an unchecked exception instead of
	 * returning 0.
	 */
	private int getAppVersionCode() {
		int versionCode = 0;
		
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
		return versionCode;
	}
	
	public final String getUdid() {
		return deviceId;
	}
	
	/**
	 * Saves the current version code beside the id so loadRegId can reject an id saved by another
	 * build; commit writes synchronously.
	 */
	public final void saveRegId(String regId) {
		int appVersion = getAppVersionCode();

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("reg_id", regId);
		editor.putInt("app_ver", appVersion);
		editor.commit();
	}
	
	public final String loadRegId() {
		String regId = preferences.getString("reg_id", "");
		if (TextUtils.isEmpty(regId)) {
			regId = "";
		} else {
			// A missing version reads as Integer.MIN_VALUE, so an id saved without a version is
			// also discarded and "" is returned.
			int registeredVersion = preferences.getInt("app_ver", Integer.MIN_VALUE);
			if (registeredVersion != getAppVersionCode()) {
				regId = "";
			}
		}
		
		return regId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// On a 720x1280 screen, for example, the short button is 720*142/320 = 319 by 1280*56/480
		// = 149 pixels.
		shortButtonParams = new LinearLayout.LayoutParams(screenWidth * 142 / 320, screenHeight * 56 / 480);
		shortButtonParams.gravity = Gravity.CENTER;
		
		mediumButtonParams = new LinearLayout.LayoutParams(screenWidth * 209 / 320, screenHeight * 56 / 480);
		mediumButtonParams.gravity = Gravity.CENTER;
		
		wideButtonParams = new LinearLayout.LayoutParams(screenWidth * 241 / 320, screenHeight * 56 / 480);
		wideButtonParams.gravity = Gravity.CENTER;
		
		// Both icon dimensions scale with width only, which keeps a fixed 66:44 aspect ratio.
		iconButtonParams = new LinearLayout.LayoutParams(screenWidth * 66 / 320, screenWidth * 44 / 320);
		iconButtonParams.gravity = Gravity.CENTER;
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to the hardware serial joined to the Android ID when there is no telephony
		// service or it reports no device id.
		if (tm == null || TextUtils.isEmpty(tm.getDeviceId())) {
			deviceId = Build.SERIAL + "-" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			deviceId = tm.getDeviceId();
		}
		
		preferences = getSharedPreferences("preference_gcm", Context.MODE_PRIVATE);
		ConnectionManager.init(this);
		AppPaths.init(this);
	}
	
	
}
