// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** 未给出的中心/缩放保持原值 */
    MapStatus applyTo(MapStatus old) {
        return new MapStatus(target != null ? target : old.target, Float.isNaN(zoom) ? old.zoom : zoom);
    }
}
