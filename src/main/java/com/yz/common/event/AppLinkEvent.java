package com.yz.common.event;

/** Bus event: the app link that opened the app. */
public class AppLinkEvent {
    public final String uri;

    public AppLinkEvent(String uri) {
        this.uri = uri;
    }
}
