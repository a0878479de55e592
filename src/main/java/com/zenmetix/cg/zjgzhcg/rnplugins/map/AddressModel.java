/*
 * Plain mutable holder for one address-list row, read and written only through its getters and
 * setters, which store and return values without any checks.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 地址列表的一行：名称、描述、坐标、是否选中
 */
public class AddressModel {
    private String addressName;
    private String addressDesc;
    /**
     * Baidu map coordinate; it stays null until setLocation is called.
     */
    private LatLng location;
    /**
     * Starts false, so a new row is unchecked until setChecked(true) is called.
     */
    private boolean checked;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressDesc() {
        return addressDesc;
    }

    public void setAddressDesc(String addressDesc) {
        this.addressDesc = addressDesc;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
