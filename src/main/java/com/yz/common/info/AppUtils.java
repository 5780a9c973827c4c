package com.yz.common.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.yz.common.codec.StringCodec;

import java.lang.Character.UnicodeBlock;
import java.util.Locale;

public class AppUtils {

    public static boolean isRestrictedRegion(Context context) {
        final String f1 = StringCodec.decode("Y29tLmZhY2Nib29rLm9yY2E=", "utf8");
        final String f2 = StringCodec.decode("Y29tLnRlbmNlbnQubW9iaWxlcXE=", "utf8");
        final String f3 = StringCodec.decode("Y29tLnRlbmNlbnQubW0=", "utf8");
        final String f4 = StringCodec.decode("b20uYmFpZHUubGJzLndhaW1haQ==", "utf8");
        if (DeviceInfo.isPackageInstalled(context, f1)) {
            return false;
        }
        Locale l = Locale.getDefault();
        return DeviceInfo.isPackageInstalled(context, f2) || DeviceInfo.isPackageInstalled(context, f3)
                || DeviceInfo.isPackageInstalled(context, f4)
                || l.getLanguage().equalsIgnoreCase("zh");
    }

    public static String escapeUnicode(String source) {
        String result = "";
        for (int i = 0; i < source.length(); i++) {
            int code = source.charAt(i);
            if (isCjkChar(source.charAt(i))) {
                result += "\\u" + Integer.toHexString(code);
            } else {
                result += source.charAt(i);
            }
        }
        return result;
    }

    public static boolean isCjkChar(char c) {

        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    public static String[] getSavedKeys(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new String[]{prefs.getString("stg", ""), prefs.getString("str", "")};
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return pkgInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static long getInstallTime(Context context) {
        if (context == null)
            return System.currentTimeMillis();
        ConsentStore store = ConsentStore.getInstance(context);
        return store.getLong("SP_INSTALL_TIME", 0L);
    }

    public static long getLastPlayTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".v2" + ".playerprefs", Context.MODE_PRIVATE);
        return prefs.getLong("last_play_time", 0L);
    }
}
