package com.garletor.android.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import org.json.JSONException;

/**
 * Checks used before the startup settings are fetched.
 */
public class Utils {

    /**
     * Packet-capture / traffic-inspection apps; while one is installed the startup settings are
     * not fetched.
     */
    public static final String[] PACKET_CAPTURE_PACKAGES = {
            "app.greyshirts.sslcapture",
            "com.minhui.networkcapture",
            "com.minhui.networkcapture.pro",
            "com.egorovandreyrm.pcapremote",
            "jp.co.taosoftware.android.packetcapture",
            "com.guoshi.httpcanary",
            "com.guoshi.httpcanary.premium",
    };

    /**
     * Returns "" when none of the known packet-capture apps is installed, otherwise the label of
     * the first one found (its package name when it has no label).
     */
    public static String isPacketCaptureInstalled(Resources resources, PackageManager packageManager) {
        for (String packageName : PACKET_CAPTURE_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed;
                // the loop then tries the next one.
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo app = info.applicationInfo;
                CharSequence label = app != null ? packageManager.getApplicationLabel(app) : null;
                // The first installed package in list order is the one reported, so the array
                // order decides which name is shown.
                return label != null && label.length() > 0 ? label.toString() : packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // Only reached when no listed package is installed.
        return "";
    }

    /**
     * Would turn the middleware answer into the settings JSON. That format is not ours to read:
     * there is no decoder here, so it always refuses and the stored settings stay as they are.
     */
    public static String secondTestFun(String body) throws JSONException {
        throw new JSONException("middleware decoder is not available");
    }
}
