// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles are drawn) that keeps its BaiduMap.
// A long press on it long-presses the map at its centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E3DF);
        setOnLongClickListener(v -> map.longClickAtCenter());
    }

    public BaiduMap getMap() {
        return map;
    }

    // 无渲染，生命周期无事可做
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
