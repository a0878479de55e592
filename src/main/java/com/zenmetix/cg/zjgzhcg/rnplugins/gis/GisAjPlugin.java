/*
 * Inherits all of its behaviour from CatUserPositionPlugin under the "gisaj" bridge name; its only
 * member is a constructor that passes the activity straight to the superclass.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.gis;

import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.location.CatUserPositionPlugin;

/**
 * 案件 GIS：打开地图界面（同 CatUserPositionPlugin），注册为 "gisaj"。
 */
@RNPlugin(method = "gisaj")
public class GisAjPlugin extends CatUserPositionPlugin {

    public GisAjPlugin(BaseRNActivity activity) {
        super(activity);
    }
}
