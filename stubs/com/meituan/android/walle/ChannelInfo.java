// Stand-in for the Walle channel reader's result (com.meituan.android.walle.ChannelInfo), a
// library no registry serves. Written from the app's calls.
package com.meituan.android.walle;

public class ChannelInfo {

    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
