/*
 * Shows a Baidu map that starts over a fixed coordinate at zoom 10, then plots people's positions
 * fetched from the server. getUserPostion shows a wait dialog and runs a BaseTask whose exec posts
 * the stored loginId as the form field UserName to the PositionDownload endpoint. onSuccess parses
 * UserArea.jsonList and calls addMark once per entry, which places a marker and a text label
 * carrying that entry's username. The wait dialog is hidden in onFinish or onFail.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.map;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.task.BaseTask;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends AppBaseActivity {
    TextView tvTitle;
    LinearLayout relTopbar;
    ImageView ivBack;
    MapView mapView;
    BaiduMap mBaiduMap;
    /**
     * Used only for the initial camera target; fetched positions do not move the camera.
     */
    private double lat = 31.875253,lon = 120.555807;
    BitmapDescriptor markBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Overwritten by every addMark call, so it holds only the most recently added label.
     */
    TextOptions mTextOptions = null;
    JsonArray userPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        tvTitle=findViewById(R.id.tvTitle);
        mapView = findViewById(R.id.bmapView);
        tvTitle.setText("人员位置查询");
        relTopbar = findViewById(R.id.relTopbar);
        relTopbar.getLayoutParams().height += getStatusBarHeight();//将title和状态栏的高度加在一起修改原来的title属性高度
        relTopbar.setPadding(relTopbar.getPaddingLeft(),
                getStatusBarHeight(),
                relTopbar.getPaddingRight(),
                relTopbar.getPaddingBottom());
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        LatLng latOj = new LatLng(lat, lon);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latOj).zoom(10.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // The request starts after mBaiduMap is set up, because the success callback adds overlays
        // to it.
        getUserPostion();
    }

    private void getUserPostion(){
        // runOnUiThread runs the action at once when already on the UI thread, as it is when
        // called from onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitDialog("正在处理");
            }
        });
        new BaseTask<JsonObject>(new TaskCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("Robin",s);
                // A missing UserArea, jsonList or entry key throws into the catch, and markers
                // added for earlier entries stay on the map.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONObject("UserArea").getJSONArray("jsonList");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // x is passed as longitude and y as latitude, matching addMark's (lon,
                        // lat) order; for example {"x":120.55,"y":31.87} is plotted at latitude
                        // 31.87, longitude 120.55.
                        addMark(jsonObject1.getDouble("x"),
                                jsonObject1.getDouble("y"),
                                jsonObject1.getString("username"));

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String s) {
                Log.i("Robin",s);
                hideWaitDialog();
            }

            @Override
            public void onFinish() {
                hideWaitDialog();
                Log.i("Robin","onFinish");
            }
        }){
            @Override
            public void exec(ObservableEmitter emitter) {
                // A new client with 60-second connect and read timeouts is built for each call.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60,TimeUnit.SECONDS)
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                String loginId = LmmSharePreferencesUtil.getValue(MapActivity.this.getApplication(),"loginId");
                // The body carries the single form field UserName set to the stored loginId.
                RequestBody body = RequestBody.create(mediaType, "UserName=" + loginId);
                Request request = new Request.Builder()
                        .url(ConfigValue.API_New_UPLOAD_Url + "/PositionDownload")
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
                try {
                    // execute blocks until the response arrives. Any body, whatever the HTTP
                    // status, is emitted as the result, while an IOException goes to onError.
                    Response response = client.newCall(request).execute();
                    String s = response.body().string();
                    emitter.onNext(s);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(null);
                }
            }

        }.run();
    }

    /**
     * Takes longitude before latitude. Each call adds two overlays at the same point, a marker and
     * a label, and never clears the earlier ones.
     */
    private void addMark(double lon,double lat,String markTitle){
        //设置Marker覆盖物的图标，相同图案的icon的marker最好能够重用一个BitmapDescriptor对象，以节省内存空间。
        LatLng latOj = new LatLng(lat, lon);
        OverlayOptions markOption = new MarkerOptions()
                .position(latOj)
                .icon(markBitmap);
        mBaiduMap.addOverlay(markOption);
        //修改文字控制器属性
        mTextOptions = new TextOptions()
                .text(markTitle) //文字内容
                .bgColor(0xAAFFFF00) //背景颜色
                .fontSize(32) //字号
                .fontColor(0xFFFFFFFF) //文字颜色
                .rotate(0) //旋转角度
                .position(latOj);

        //添加文字控制器
        mBaiduMap.addOverlay(mTextOptions);
    }
}
