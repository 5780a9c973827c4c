package com.yz.event;

import android.content.Context;

/** The app's install, with the SDK's source code for it. */
public class InstallEvent {
    public final Context context;
    public final int source;

    public InstallEvent(Context context, int source) {
        this.context = context;
        this.source = source;
    }
}
