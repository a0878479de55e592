/*
 * The data map and the per-call callback are not used to start the scan. The scanned text later
 * goes to the callback from BasePlugin.getCallBack, as a map with a single "result" string.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.third.scan.ScanTestActivity;

import java.util.Map;

/**
 * 扫码：打开 PDA 扫描界面，结果由宿主 onActivityResult（请求码 0）交回 setQRScanResult。
 */
@RNPlugin(method = "qrscan")
public class QRScanPlugin extends BasePlugin<BaseRNActivity> {

    /**
     * Zero, so a host that starts other activities for results must use different codes to tell
     * them apart in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0;

    public QRScanPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        activity.startActivityForResult(new Intent(activity, ScanTestActivity.class), REQUEST_CODE_SCAN);
    }

    public void setQRScanResult(String result) {
        WritableMap map = Arguments.createMap();
        map.putString("result", result);
        // The answer goes through the stored callback rather than a call argument, because the
        // scan finishes after doAction has returned.
        getCallBack().invoke(map);
    }
}
