/*
 * Lets the user pick a location on a Baidu map and hands it back to the calling activity as "lat",
 * "lon" and "address" extras with RESULT_OK. Candidate places come from two sources: keyword
 * suggestions from the search box, and reverse-geocoded nearby POIs for the first valid device fix
 * or a map long-press. Both listeners clear and refill the shared addressModelList that
 * AddressAdapter displays. Tapping a row, long-pressing the map or receiving a reverse-geocode
 * result each rewrite the shared lat, lon and address fields, which the confirm button reads. When
 * address is still empty on confirm, a dialog asks for typed text instead, and device location
 * updates start only once location permission is granted.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.map;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.DialogUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseInMapActivity extends AppBaseActivity {
    LinearLayout relTopbar;
    ImageView ivBack;
    TextView tvTitle,tvRight;
    MapView mapView;
    BaiduMap mBaiduMap;
    RecyclerView recy_address;
    /**
     * One descriptor shared by every marker placed through setMapPostion.
     */
    BitmapDescriptor markBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Stays null until the first marker is placed; setMapPostion uses a non-null value to decide
     * whether to clear the map before adding the next marker.
     */
    OverlayOptions markOption = null;
    SearchView searchView;
    LocationClient mLocationClient;
    /**
     * Both search objects are created with the activity, get their listeners in onCreate and are
     * destroyed in onDestroy.
     */
    SuggestionSearch mSuggestionSearch = SuggestionSearch.newInstance();
    GeoCoder mCoder = GeoCoder.newInstance();
    /**
     * The current selection, written by the intent extras, the first device fix, list taps,
     * reverse-geocode results and setMapPostion, and read when the result is returned.
     */
    private double lat,lon;
    /**
     * Backing list of mAdapter, shared by the suggestion and reverse-geocode listeners; each
     * clears it before filling it, so the newest result set replaces the previous one.
     */
    List<AddressModel> addressModelList = new ArrayList<>();
    AddressAdapter mAdapter;
    private final int MY_PERMISSIONS_REQUEST = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseinmap);
        requestPermission();

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("选择位置");
        tvRight = findViewById(R.id.tvRightTxt);
        tvRight.setText("确定");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // address is empty until a row is tapped or a reverse geocode returns at least one
                // POI; a long-press resets it, so confirming before that result arrives opens the
                // manual-entry dialog, which still returns the current lat and lon.
                if (address.isEmpty()){
                    inputTitleDialog();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("lat",lat);
                    intent.putExtra("lon",lon);
                    intent.putExtra("address",address);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        ivBack = findViewById(R.id.ivBack);
        relTopbar = findViewById(R.id.relTopbar);
        // Grows the top bar by the status bar height and pads its top by the same amount, so the
        // title content sits below the status bar.
        relTopbar.getLayoutParams().height += getStatusBarHeight();//将title和状态栏的高度加在一起修改原来的title属性高度
        relTopbar.setPadding(relTopbar.getPaddingLeft(),
                getStatusBarHeight(),
                relTopbar.getPaddingRight(),
                relTopbar.getPaddingBottom());
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy_address = findViewById(R.id.recy_address);
        mapView = findViewById(R.id.bmapView);
        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // TextUtils.isEmpty treats both null and "" as empty.
                if (TextUtils.isEmpty(query)){
                    Toast.makeText(ChooseInMapActivity.this,"搜索内容不能为空",Toast.LENGTH_LONG).show();
                }else {
                    // Results arrive asynchronously in mSuggestionListener, which replaces the
                    // list contents.
                    mSuggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .city("张家港")
                            .keyword(query));
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        recy_address.setLayoutManager(new LinearLayoutManager(this));

        mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestionListener);
        mCoder.setOnGetGeoCodeResultListener(mGeoCodeResultListener);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setOnMapLongClickListener(onMapLongClickListener);

        //构建地址列表适配器
        mAdapter = new AddressAdapter(addressModelList);
        mAdapter.setAddressClickInterface(new AddressClickInterface() {
            @Override
            public void onClickItem(int pos) {
                // Single selection: every row is unchecked, then the tapped one is checked, and
                // the whole list is redrawn.
                for (AddressModel item : addressModelList){
                    item.setChecked(false);
                }
                AddressModel addressModel = addressModelList.get(pos);
                addressModel.setChecked(true);
                mAdapter.notifyDataSetChanged();
                lat = addressModel.getLocation().latitude;
                lon = addressModel.getLocation().longitude;
                // Description and name are joined with no separator, and this string becomes the
                // returned address.
                address = addressModel.getAddressDesc()+addressModel.getAddressName();
                // Besides re-centering, setMapPostion rewrites lat and lon from the same point and
                // replaces the previous marker.
                setMapPostion(addressModel.getLocation(),true);
            }
        });
        recy_address.setAdapter(mAdapter);

        mBaiduMap.setMyLocationEnabled(true);
        requestPermission();
        // Missing extras default to 0.0, so the check below treats an absent, zero or negative
        // coordinate as no preset position.
        lat = getIntent().getDoubleExtra("lat",0.0d);
        lon = getIntent().getDoubleExtra("lon",0.0d);
        // A preset position marks isCatLocation, so the first device fix does not move the
        // selection or the camera to the device position.
        if (lat > 0 && lon > 0){
            isCatLocation = true;
            setMapPostion(new LatLng(lat,lon),true);
        }
    }

    /**
     * The MapView's lifecycle is forwarded from the activity's.
     */
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Stops location updates, turns off the my-location layer, then destroys the map view. mapView
     * is set to null so MyLocationListener ignores any fix that arrives afterwards.
     */
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        mSuggestionSearch.destroy();
        mCoder.destroy();
        super.onDestroy();
    }

    /**
     * Receives the periodic fixes requested in initLocation; only the first fix with non-zero
     * coordinates does any work.
     */
    class MyLocationListener extends BDAbstractLocationListener {
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation != null && mapView != null) {
                // 设备位置只在首次定位且没有传入位置时作为所选坐标，之后的定位不覆盖已选地址
                double lat = bdLocation.getLatitude();
                double lon = bdLocation.getLongitude();
                // A zero latitude or longitude counts as a failed fix: only a toast is shown and
                // isFirstLocation stays true, so the next valid fix is still handled.
                if (lat ==0 || lon == 0){
                    Toast.makeText(ChooseInMapActivity.this,"GPS信号不稳定，请到室外使用",Toast.LENGTH_LONG).show();
                }else {
                    if(isFirstLocation) {
                        isFirstLocation = false;
                        // Reverse geocoding within 500 m refills the candidate list. When the
                        // result arrives, mGeoCodeResultListener writes the first POI's
                        // coordinates and text into lat, lon and address.
                        mCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(new LatLng(lat, lon))
                                .newVersion(1)
                                .radius(500));
                        // The device position becomes the selection, and the map centers on it,
                        // only when the caller passed no position.
                        if (!isCatLocation){
                            ChooseInMapActivity.this.lat = lat;
                            ChooseInMapActivity.this.lon = lon;
                            setPosition2Center(bdLocation, true);
                        }
                    }
                }

            }
        }

        /**
         * Feeds the fix into the my-location layer (accuracy radius, heading). When isShowLoc is
         * true it also animates the camera to the fix at zoom 18.
         */
        public void setPosition2Center(BDLocation location, Boolean isShowLoc){
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(data);
            if(isShowLoc) {
                LatLng xy = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(xy).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }

    OnGetSuggestionResultListener mSuggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            try {
                // A null result or suggestion list throws here and lands in the catch, which
                // leaves the list empty.
                List<SuggestionResult.SuggestionInfo> allsug = res.getAllSuggestions();
                addressModelList.clear();
                for (SuggestionResult.SuggestionInfo suggestionInfo : allsug) {
                    // Keeps only suggestions that have a non-empty uid and whose district equals
                    // the fixed district string, so the list can end up empty even when
                    // suggestions were returned.
                    if (!TextUtils.isEmpty(suggestionInfo.getUid()) && "张家港市".equals(suggestionInfo.getDistrict())){
                        AddressModel addressModel = new AddressModel();
                        // Description is city plus district plus key, while the name is the key
                        // alone, so a tapped row's address repeats the key.
                        addressModel.setAddressDesc(suggestionInfo.getCity()+suggestionInfo.getDistrict()+suggestionInfo.getKey());
                        addressModel.setAddressName(suggestionInfo.getKey());
                        addressModel.setLocation(suggestionInfo.getPt());
                        addressModelList.add(addressModel);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                addressModelList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    OnGetGeoCoderResultListener mGeoCodeResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A null result or an error code leaves the list and the selection as they were.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                try {
                    List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                    addressModelList.clear();
                    for (PoiInfo poiInfo : poiInfos) {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setAddressName(poiInfo.getName());
                        addressModel.setAddressDesc(poiInfo.getAddress());
                        addressModel.setLocation(poiInfo.getLocation());
                        addressModelList.add(addressModel);
                    }
                    // The first POI is pre-checked and becomes the selection. With no POIs the
                    // previous lat, lon and address stay, and address remains "" after a
                    // long-press.
                    if (addressModelList.size() > 0){
                        addressModelList.get(0).setChecked(true);
                        lat = addressModelList.get(0).getLocation().latitude;
                        lon = addressModelList.get(0).getLocation().longitude;
                        address = addressModelList.get(0).getAddressDesc()+addressModelList.get(0).getAddressName();
                    }
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    addressModelList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Guards MyLocationListener so that only the first valid fix triggers reverse geocoding and
     * centering.
     */
    private boolean isFirstLocation = true;
    boolean isCatLocation = false; //是否由另一个页面的地址传过来地图定位
    /**
     * Sets the selected coordinate and swaps the marker. mBaiduMap.clear removes every overlay,
     * and it is skipped on the first call because markOption is still null. The camera pans to the
     * point only when is2Center is true.
     */
    private void setMapPostion(LatLng latOj,boolean is2Center){
        lat = latOj.latitude;
        lon = latOj.longitude;
        if(markOption!=null){
            mBaiduMap.clear();
        }
        markOption = new MarkerOptions().position(latOj).icon(markBitmap);
        mBaiduMap.addOverlay(markOption);
        if (is2Center){
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latOj));
        }

    }

    /**
     * A long-press clears address, asks for nearby POIs at the pressed point and moves the marker
     * there without panning the map.
     */
    BaiduMap.OnMapLongClickListener onMapLongClickListener = new BaiduMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            address = "";
            mCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(latLng)
                    .newVersion(1)
                    .radius(500));
            setMapPostion(latLng,false);
        }
    };

    /**
     * Called only from the permission-granted callback; it builds, configures and starts the
     * client whose fixes go to MyLocationListener.
     */
    private void initLocation(){
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");

        // A fix is requested every 5000 ms, but after the first valid one the listener only reacts
        // to zero coordinates.
        option.setScanSpan(5000);

        option.setIsNeedAddress(true);

        option.setOpenGps(true);

        option.setLocationNotify(true);

        option.setIsNeedLocationDescribe(true);

        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
        MyLocationListener myBDListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myBDListener);
        mLocationClient.start();
    }

    private String address = "";
    /**
     * Manual-entry fallback for when no address text exists. Confirming returns the current lat
     * and lon with the typed text.
     */
    private void inputTitleDialog() {
        final EditText inputServer = new EditText(this);
        inputServer.setHint("地址未选择，请编辑");
        inputServer.setPadding(10,5,10,5);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒").setIcon(
                android.R.drawable.ic_dialog_info).setView(
                inputServer).setNegativeButton(
                "取消", null);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When the input is empty, only a toast is shown; the builder's button
                        // still closes the dialog, so nothing is returned and the activity stays
                        // open.
                        if (!TextUtils.isEmpty(inputServer.getText())){
                            Intent intent = new Intent();
                            intent.putExtra("lat",lat);
                            intent.putExtra("lon",lon);
                            intent.putExtra("address",inputServer.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            Toast.makeText(ChooseInMapActivity.this,"请输入地址",Toast.LENGTH_LONG).show();
                        }
                    }
                });

        builder.show();
    }
    int PERMISSION_REQUEST_CODE_LOCATION = 0x9012;
    /**
     * Asks for coarse and fine location through XPermissionUtils. On grant, coarse permission is
     * checked again before the location client starts.
     */
    private void requestPermission(){
        XPermissionUtils.requestPermissions(ChooseInMapActivity.this, PERMISSION_REQUEST_CODE_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        if(ContextCompat.checkSelfPermission(ChooseInMapActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                            initLocation();
                        }
                    }

                    @Override
                    public void onPermissionDenied(final String[] deniedPermissions, boolean alwaysDenied) {
                        Toast.makeText(ChooseInMapActivity.this, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                        // A permanent denial and a one-time denial lead to different dialogs, and
                        // the one-time case passes the denied permissions and the request code
                        // along.
                        if (alwaysDenied) {
                            //拒绝后不再询问
                            DialogUtil.showPermissionDeniedDialog(ChooseInMapActivity.this, "获取位置信息");
                        } else {
                            //拒绝权限弹框提示
                            DialogUtil.showPermissionRemindDiaog(ChooseInMapActivity.this, "获取位置信息", deniedPermissions, PERMISSION_REQUEST_CODE_LOCATION);
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        XPermissionUtils.onRequestPermissionsResult(ChooseInMapActivity.this, requestCode, permissions);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
