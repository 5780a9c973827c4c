package com.yz.dispatch.callback;

/** The handler the app registers with the SDK. */
public interface DispatchHandler {
}
