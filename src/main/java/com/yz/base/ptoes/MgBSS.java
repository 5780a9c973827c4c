package com.yz.base.ptoes;

import android.content.Context;

import com.yz.common.info.ConsentStore;
import com.yz.e.model.FlagHolder;

import org.greenrobot.eventbus.EventBus;

/** Keeps whether the install is attributed and tells the bus. */
public class MgBSS {

    public static void notifyAttributed(Context context, boolean attributed) {
        ConsentStore.getInstance(context).putBoolean("is_attributed", attributed);
        EventBus.getDefault().post(new FlagHolder(attributed));
    }
}
