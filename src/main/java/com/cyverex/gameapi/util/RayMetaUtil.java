package com.cyverex.gameapi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class RayMetaUtil {

    /**
     * The value of the meta-data key as a String: "int" reads it as an integer, any other type
     * as it is stored. A missing key gives "".
     */
    public static String getMetaValue(Context context, String key, String type) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return "";
            }
            if ("int".equals(type)) {
                return String.valueOf(metaData.getInt(key));
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
