/*
 * Static readers of device facts: build brand, model, SDK level and release, the Android id,
 * telephony and Wi-Fi identifiers, and the country. The identifier getters turn a null result into
 * "", and the telephony and Wi-Fi ones also return "" when the lookup throws, so callers never get
 * null from them.
 */
package myobfuscated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/** What the requests tell the server about the device. */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's Android id ("" when unknown). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            // A missing phone permission makes getDeviceId throw, and a null service makes the
            // call fail; the catch turns either case into "".
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getMac(Context context) {
        try {
            // Any failure here, such as a missing Wi-Fi service or permission, falls to the catch
            // and gives "".
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's country (ISO code), else the locale's. */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or no SIM country, the locale's country is used, lowercased to
        // match the SIM's form; a device with no SIM and locale en_US gives "us".
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null || iso.length() == 0 ? Locale.getDefault().getCountry().toLowerCase(Locale.US) : iso;
    }

    /** True when a store installed the app: the store updates it, not the app's own update check. */
    public static boolean isUpdateDisabled(Context context) {
        try {
            // An app installed outside a store has no installer name, so this is false; a lookup
            // that throws also gives false.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
