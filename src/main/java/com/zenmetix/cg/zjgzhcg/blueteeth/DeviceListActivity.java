/*
 * onCreate builds two parallel lists: the bonded BluetoothDevice objects and their labels. Because
 * both are filled in the same loop, a tapped row's position indexes straight into the device list.
 * With no adapter or no bonded devices both lists stay empty and nothing can be picked.
 */
package com.zenmetix.cg.zjgzhcg.blueteeth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 列出已配对的蓝牙设备（名称与地址），点选后以 RESULT_OK 返回 "address" 与 "name"
 */
public class DeviceListActivity extends AppBaseActivity {

    /**
     * Kept in the same order as the row labels; the click handler depends on position matching
     * both lists.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle("选择蓝牙打印机");

        List<String> items = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, and a null bonded set is treated the
        // same way as no devices.
        Set<BluetoothDevice> bonded = adapter != null ? adapter.getBondedDevices() : null;
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                devices.add(device);
                // A device whose name is unavailable shows "null" on the first line, because
                // string concatenation turns null into that text.
                items.add(device.getName() + "\n" + device.getAddress());
            }
        }

        ListView lvDevices = findViewById(R.id.lv_devices);
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                Intent intent = new Intent();
                intent.putExtra("address", device.getAddress());
                intent.putExtra("name", device.getName());
                // A result is set only when a row is picked. Backing out leaves the activity's
                // default canceled result with no extras.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
