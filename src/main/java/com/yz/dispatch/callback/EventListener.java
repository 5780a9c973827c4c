package com.yz.dispatch.callback;

import android.os.Bundle;

/** Told of each event the SDK records. */
public interface EventListener {
    void onEvent(String event, Bundle eventParams);
}
