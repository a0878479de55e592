package com.tencent.rtmp;

/**
 * Stand-in for the Tencent LiteAV SDK's TXLiveBase (native SDK, not available here): only the
 * version string the app logs.
 */
public class TXLiveBase {

    public static String getSDKVersionStr() {
        return "stub";
    }
}
