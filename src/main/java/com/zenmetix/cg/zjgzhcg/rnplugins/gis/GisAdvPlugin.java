/*
 * Has no code of its own beyond the constructor, so any change to the parent plugin's handling
 * also changes what "gisadv" does.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.gis;

import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.location.CatUserPositionPlugin;

/**
 * 户外广告 GIS：打开地图界面（同 CatUserPositionPlugin），注册为 "gisadv"。
 */
@RNPlugin(method = "gisadv")
public class GisAdvPlugin extends CatUserPositionPlugin {

    public GisAdvPlugin(BaseRNActivity activity) {
        super(activity);
    }
}
