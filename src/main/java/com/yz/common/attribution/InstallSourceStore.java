package com.yz.common.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yz.common.codec.StringCodec;

public class InstallSourceStore {
    public static final String REFERRER_PATH = StringCodec.decode("c3RhdC9yZWZlcg==", "utf8");


    public static String getInstallSource(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("INST_SRC_BP", null);

    }

}
