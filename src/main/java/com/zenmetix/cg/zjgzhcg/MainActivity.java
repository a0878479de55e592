/*
 * Hosts a React Native screen and connects it to native features: it registers plugins, turns the
 * results of activities those plugins start into JS callbacks, runs Bluetooth printing jobs and
 * logs the user into the call service. Printing and the signature request run inside BaseTask
 * subclasses. Their exec method emits a result, and the callback object passed to BaseTask
 * receives it. For printing, that callback is always ConnectAndPrint. The stored Bluetooth address
 * and name in LmmSharePreferencesUtil are written by onActivityResult and read by every connect
 * path. The update dialog pd is built in onCreate before the EventBus registration, so the
 * download events that drive it never find it missing. Two plugins are kept as fields because
 * onActivityResult calls back into them, so addPlugins must have run before those results arrive.
 */
package com.zenmetix.cg.zjgzhcg;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.trtslogin.model.ProfileManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.zenmetix.cg.zjgzhcg.blueteeth.common.CommonPrintUtils;
import com.zenmetix.cg.zjgzhcg.blueteeth.qr380.QRPrintUtils;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.XPermissionUtils;
import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rnplugins.CgTakePhotoPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.ChooseDateTimePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.ChooseInMapPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.DevicePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.GetLocationPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.HideLoadingPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.ImgePreviewPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.LogOutPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.QRScanPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.SaveUserInfoPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.SetBlueToothPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.ShowLoadingPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.ToastPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.UpdatePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.VersionPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter.ConnectAndPrint;
import com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter.PrintCpglPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter.PrintWttxPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter.PrinterJyajPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.getPushTokenPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.gis.GisAdvPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.gis.GisAjPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.location.CatUserPositionPlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.location.GetLocationServiceStatePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.location.LocationServicePlugin;
import com.zenmetix.cg.zjgzhcg.service.CallService;
import com.zenmetix.cg.zjgzhcg.service.RingtonePlayingService;
import com.zenmetix.cg.zjgzhcg.service.UpdateAppMessage;
import com.zenmetix.cg.zjgzhcg.task.BaseTask;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.BluetoothUtil;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;
import com.zenmetix.cg.zjgzhcg.utils.PrintUtil;
import com.zenmetix.cg.zjgzhcg.utils.ToolUtils;
import com.tencent.rtmp.TXLiveBase;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseRNActivity {


    /**
     * Built once in onCreate and reused across all update states handled by messageEventBus (show,
     * progress, dismiss).
     */
    ProgressDialog pd = null;
    /**
     * Assigned in addPlugins; onActivityResult passes scan results into it, so it must be set
     * before a scan returns.
     */
    private QRScanPlugin qrScanPlugin;
    /**
     * Assigned in addPlugins; onActivityResult uses it to compress a picked album image.
     */
    CgTakePhotoPlugin cgTakePhotoPlugin;
    /**
     * Runtime permission prompts exist only from API 23 (M) on; on older devices the permissions
     * are granted at install time, so nothing is requested there.
     */
    private void requestPermission() {
        // 判断android版本是否大于等于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is fire-and-forget; no result callback is attached, so later code cannot
            // assume these groups were granted.
            PermissionUtils.permission("android.permission-group.LOCATION","android.permission-group.STORAGE","android.permission-group.MICROPHONE","android.permission-group.CAMERA").request();
        }

    }

    /**
     * 蓝牙socket
     */
    public BluetoothSocket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持亮屏，并可在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Created before EventBus registration below, so an update event arriving right after
        // registration already has a dialog to show.
        pd = new ProgressDialog(this);
        pd.setTitle("软件更新");
        pd.setMessage("正在下载当中...");
        // Horizontal and determinate: the maximum comes later from the state-0 update message and
        // progress from state-1 messages.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条的样式
        pd.setCancelable(true);
        pd.setIndeterminate(false);
        // Paired with unregister in onDestroy; without this, messageEventBus and closeEventBus
        // would never be called.
        EventBus.getDefault().register(this);//注册eventbus
        //权限申请
        requestPermission();
    }

    /**
     * The login id stored under "loginId" starts an asynchronous signature fetch; the actual login
     * happens later in getUserSign's success callback.
     */
    public void loginIM(){
        getUserSign(LmmSharePreferencesUtil.getValue(getApplication(),"loginId"));
    }

    /**
     * Fetches a user signature from the server's genusersig endpoint, then logs in to
     * ProfileManager with the id and that signature, and starts CallService on success.
     */
    private void getUserSign(String LoginId){
        new BaseTask<JsonObject>(new TaskCallBack<String>() {
            @Override
            public void onSuccess(String o) {
                Log.i("Alex","genusersig response received");
                String userSig = null;
                try {
                    // Expected shape is UserArea.jsonList[0].value. For example,
                    // {"UserArea":{"jsonList":[{"value":"abc"}]}} gives userSig "abc". Any missing
                    // key or an empty list throws, and the catch below then skips the login.
                    JSONObject j = new JSONObject(o);
                    JSONObject UserArea = j.getJSONObject("UserArea");
                    JSONArray jsonList = UserArea.getJSONArray("jsonList");
                    JSONObject jsonData1 = jsonList.getJSONObject(0);
                    userSig = jsonData1.getString("value");
                    Log.i("Alex - version", TXLiveBase.getSDKVersionStr());
                    // The third argument is passed as an empty string. Only a successful login
                    // starts CallService; a failure is only logged.
                    ProfileManager.getInstance().login(LoginId, userSig, "",
                            new ProfileManager.ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    // 登录成功，启动通话服务
                                    CallService.start(MainActivity.this);
                                }

                                @Override
                                public void onFailed(int code, String desc) {
                                    Log.e("LoginIM",code+"/"+desc);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request failures surface here with no handling; the only trace is the stack trace
            // printed in exec.
            @Override
            public void onFail(String s) {

            }

            @Override
            public void onFinish() {

            }
        }) {
            @Override
            public void exec(ObservableEmitter emitter) {
                // A new client is built on every call, so no connection pool is shared between
                // signature requests.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                // Form body is the single field userid set to the login id, matching the form
                // content type set on the request.
                RequestBody body = RequestBody.create(mediaType, "userid=" + LoginId);
                Request request = new Request.Builder()
                        .url(ConfigValue.API_New_UPLOAD_Url + "/genusersig")
                        .method("POST", body)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();
                Response response = null;
                try {
                    // execute is synchronous; the whole body is read as one string, emitted once,
                    // and the stream is then completed.
                    response = client.newCall(request).execute();
                    String result = response.body().string();
                    emitter.onNext(result);
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IO failure the emitter is put into its error state, so onSuccess is
                    // not called for this request.
                    emitter.onError(null);
                }
            }

        }.run();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the call service whenever the activity returns to the foreground with a
        // logged-in profile, which also covers the service being stopped while in the background.
        if (ProfileManager.getInstance().isLogin()){
            CallService.start(this);
        }
    }

    /**
     * Closes the socket but keeps the reference. Callers such as connectAndPrint still test
     * mSocket for null and close it again before reconnecting.
     */
    public void closeSocket(){
        if(mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stops CallService; the ProfileManager session itself is left as it is here.
     */
    public void logOut(){

        if (ProfileManager.getInstance().isLogin()){
            CallService.stop(this);
        }
    }

    /**
     * Connects synchronously to the printer address saved by the Bluetooth selection result in
     * onActivityResult, replacing mSocket with whatever BluetoothUtil returns.
     */
    public void connectSocket(){
        String mac = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothaddress");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        mSocket = BluetoothUtil.connectDevice(device);
    }


    /**
     * When Bluetooth is off, checkBluetoothState asks to turn it on and nothing is printed; the
     * caller has to trigger printing again afterwards.
     */
    public void connectAndPrint(String message,String message2){
        if (checkBluetoothState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wait dialog is posted through runOnUiThread, so it is shown on the UI
                    // thread whatever thread calls this method.
                    showWaitDialog("请稍候...");
                }
            });
            // ConnectAndPrint(this) is the callback that receives the emitted map, or the error,
            // from exec below.
            new BaseTask<HashMap<String, String>>(new ConnectAndPrint(this)){

                @Override
                public void exec(ObservableEmitter emitter) {
                    // Any previous socket is closed and cleared first, so each print opens a new
                    // connection instead of reusing one that may be stale.
                    if(mSocket != null) {
                        try {
                            mSocket.close();
                            mSocket = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    String mac = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothaddress");
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = adapter.getRemoteDevice(mac);
                    mSocket = BluetoothUtil.connectDevice(device);
                    // Prints only on a connected socket; otherwise the callback receives an error
                    // carrying the message "打印失败".
                    if(mSocket != null && mSocket.isConnected()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("message", message);
                        map.put("message2", message2);
                        PrintUtil.printTest2(mSocket, message, message2);
                        emitter.onNext(map);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("打印失败"));
                    }
                }
            }.run();
        }
    }

    /**
     * Does not wait for the user: it returns false right after asking to enable Bluetooth, so
     * every print path aborts on that call.
     */
    public boolean checkBluetoothState(){
        boolean bluetoothState = BluetoothUtil.isBluetoothOn();
        if (bluetoothState){
            return true;
        }else {
            BluetoothUtil.openBluetooth(this);
            return false;
        }
    }

    /**
     * Rewinding to position 0 on completion lets the same MediaPlayer instance play the sound
     * again without being prepared again.
     */
    private  final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When the beep has finished playing, rewind to queue up another one.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the registration in onCreate, and releases the
        // printer socket held by this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解绑
        closeSocket();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 添加自定义Native插件
     */
    @Override
    public void addPlugins() {
        // Each plugin is built with this activity. Only qrScanPlugin and cgTakePhotoPlugin are
        // kept beyond this method, because onActivityResult calls into them; the rest stay in
        // local variables.
        PrintWttxPlugin printWttxPlugin= new PrintWttxPlugin(this);
        LogOutPlugin logOutPlugin = new LogOutPlugin(this);
        GisAjPlugin gisAjPlugin = new GisAjPlugin(this);
        GisAdvPlugin gisAdvPlugin = new GisAdvPlugin(this);
        LocationServicePlugin locationServicePlugin = new LocationServicePlugin(this);
        GetLocationServiceStatePlugin getLocationServiceStatePlugin = new GetLocationServiceStatePlugin(this);
        CatUserPositionPlugin catUserPositionPlugin = new CatUserPositionPlugin(this);
        SaveUserInfoPlugin saveUserInfoPlugin = new SaveUserInfoPlugin(this);
        ImgePreviewPlugin imgePreviewPlugin = new ImgePreviewPlugin(this);
        SetBlueToothPlugin setBlueToothPlugin=new SetBlueToothPlugin(this);
        UpdatePlugin updatePlugin = new UpdatePlugin(this);
        ToastPlugin toastPlugin = new ToastPlugin(this);
        PrinterJyajPlugin printerJyajPlugin = new PrinterJyajPlugin(this);
        PrintCpglPlugin printCpglPlugin = new PrintCpglPlugin(this);
        VersionPlugin versionPlugin = new VersionPlugin(this);
        DevicePlugin devicePlugin = new DevicePlugin(this);
        ChooseInMapPlugin chooseInMapPlugin = new ChooseInMapPlugin(this);
        ChooseDateTimePlugin chooseDateTimePlugin = new ChooseDateTimePlugin(this);
        GetLocationPlugin getLocationPlugin = new GetLocationPlugin(this);
        ShowLoadingPlugin showLoadingPlugin = new ShowLoadingPlugin(this);
        HideLoadingPlugin hideLoadingPlugin = new HideLoadingPlugin(this);
        qrScanPlugin = new QRScanPlugin(this);
        cgTakePhotoPlugin = new CgTakePhotoPlugin(this);
        getPushTokenPlugin getpushTokenPlugin = new getPushTokenPlugin(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // XPermissionUtils handles the result first. Request code 1 then shows a toast when the
        // result array is empty (a cancelled request) or the first permission was denied.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions);
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
                }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Saves the chosen printer's address and name for the connect paths in this class to
            // use, then returns both to JS through the "setBlueThooth" callback.
            case SetBlueToothPlugin.REQUEST_CODE_SetBlueTooth:
                if (resultCode == RESULT_OK) {
                    WritableMap receive = Arguments.createMap();
                    String address = data.getStringExtra("address");
                    receive.putString("address",address);
                    receive.putString("name", data.getStringExtra("name"));
                    LmmSharePreferencesUtil.setValue(getApplication(),"bluetoothaddress",data.getStringExtra("address"));
                    LmmSharePreferencesUtil.setValue(getApplication(),"bluetoothname",data.getStringExtra("name"));
                    getCallBack("setBlueThooth").invoke(receive);
                }
                break;
            // The scanned text is read from the extras key "extra_string"; a null data intent is
            // ignored, so the plugin gets no result in that case.
            case QRScanPlugin.REQUEST_CODE_SCAN://扫码
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        Bundle bundle = data.getExtras();
                        String result = bundle.getString("extra_string");
                        qrScanPlugin.setQRScanResult(result);
                    }
                }
                break;
            // Latitude and longitude default to 0 when missing, so a result without coordinates
            // reaches JS as 0,0 rather than as an error.
            case ChooseInMapPlugin.ReqCode_ChooseLocation://选择地点
                if (resultCode == RESULT_OK) {
                    String address =  data.getStringExtra("address");
                    double lat = data.getDoubleExtra("lat",0);
                    double lon = data.getDoubleExtra("lon",0);
                    WritableMap map = Arguments.createMap();
                    map.putString("address",address);
                    map.putDouble("lat",lat);
                    map.putDouble("lon",lon);
                    getCallBack("chooselocation").invoke(map);
                }
                break;
            // An OCR photo result is sent to the same "cgPhotos" callback as the inspection photos
            // below, carrying only the "imgs" key.
            case CgTakePhotoPlugin.ReqCode_TakePhotoOCR://拍照
                if (resultCode == RESULT_OK) {
                    String imgS = data.getStringExtra("value");
                    WritableMap photos = Arguments.createMap();
                    photos.putString("imgs", imgS);
                    getCallBack("cgPhotos").invoke(photos);
                }
                break;
            // Only the picked URI is passed to the plugin for compression; no JS callback is
            // invoked here.
            case CgTakePhotoPlugin.ReqCode_ChoosePhotoFromAlumb://选择图片
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    cgTakePhotoPlugin.CompressImg(this, uri);
                }
                break;
            // Also goes to "cgPhotos", but adds "ajbh" and "guids", which lets JS tell this result
            // apart from the OCR photo result.
            case CgTakePhotoPlugin.ReqCode_ChoosePhoto://检查事项拍照上传
                if(resultCode == RESULT_OK){
                    String imgS = data.getStringExtra("imgs");
                    String ajbh = data.getStringExtra("ajbh");
                    String guids = data.getStringExtra("guids");
                    WritableMap photos = Arguments.createMap();
                    photos.putString("imgs",imgS);
                    photos.putString("ajbh",ajbh);
                    photos.putString("guids",guids);
                    getCallBack("cgPhotos").invoke(photos);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it drives the dialog. States: 0 sets the maximum and shows
     * the dialog, 1 updates progress, 2 dismisses it, 3 installs the downloaded file. For example,
     * max 100 and then progress 40 shows 40%. Any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(UpdateAppMessage updateAppMessage) {
        if (updateAppMessage.state == 0) {
            pd.setMax(updateAppMessage.max);
            pd.show();
        } else if (updateAppMessage.state == 1) {
            pd.setProgress(updateAppMessage.progress);
        } else if (updateAppMessage.state == 2) {
            pd.dismiss();
        } else if (updateAppMessage.state == 3) {
            install(updateAppMessage.filePath);
        }
    }

    /**
     * Any String posted on EventBus reaches this method whatever its content, and stops both the
     * vibration and the ringtone service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeEventBus(String msg) {
        // The instance is obtained with the application context before the static closeVibrate
        // call is made.
        ToolUtils.getInstance(getApplicationContext());
        ToolUtils.closeVibrate();
        stopService(new Intent(this, RingtonePlayingService.class));
    }

    private void install(String filePath) {
        final File installFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri contentUri = FileProvider.getUriForFile(
                    this,
                    "com.zenmetix.cg.zjgzhcg.fileprovider",
                    installFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {//Android7.0以下
            intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Uses the shared CommonPrintUtils instance and connects on every call. On a failed connection
     * it shows a toast and completes without emitting, so ConnectAndPrint gets completion without
     * any data.
     */
    public void connectAndPrintMessage(String message,String message2,String type,Bitmap bitmap){
        if (checkBluetoothState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog("请稍候...");
                }
            });
            new BaseTask<HashMap<String, String>>(new ConnectAndPrint(this)){

                @Override
                public void exec(ObservableEmitter emitter) {
                    String deviceName = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothname");
                    String macAddress = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothaddress");
                    Log.i("BlueTooth","获取打印机");
                    Log.i("BlueTooth","连接打印机");
                    // connectDevice returns a boxed Boolean; the if below unboxes it.
                    Boolean isconnect = CommonPrintUtils.getInstance(MainActivity.this).connectDevice(macAddress, deviceName);
                    Log.i("BlueTooth","连接打印机返回:"+isconnect);
                    if (isconnect){
                        ToastUtils.showLong("连接成功");
                        Map<String, Object> params = new HashMap<>();
                        params.put("message", message);
                        params.put("message2", message2);
                        params.put("type",type);
                        params.put("bitmap",bitmap);
                        Log.i("BlueTooth","开始打印");
                        // The params map carries message, message2, type and bitmap, and the same
                        // map is then emitted to ConnectAndPrint.
                        CommonPrintUtils.getInstance(MainActivity.this).printText(params);
                        Log.i("BlueTooth","开始打印完成");
                        emitter.onNext(params);
                        emitter.onComplete();
                    }else{
                        ToastUtils.showLong("连接失败，请重新连接");
                        emitter.onComplete();
                    }
                }
            }.run();
        }else{
            //设备掉线
            Log.i("Printer","设备掉线");
        }
    }

    /**
     * Reuses an existing QR printer connection when there is one and connects only otherwise. On
     * success it emits a map holding just the type.
     */
    public void connectAndPrintMessage(ArrayList<Map<String, Object>> callBackValue,String type){
        if (checkBluetoothState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog("请稍候...");
                }
            });
            new BaseTask<HashMap<String, String>>(new ConnectAndPrint(this)){

                @Override
                public void exec(ObservableEmitter emitter) {
                    String deviceName = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothname");
                    String macAddress = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothaddress");
                    Boolean isConnected = QRPrintUtils.getInstance().isConnected();
                    if (isConnected){
                        QRPrintUtils.getInstance().printWithContent(callBackValue);
                        Map params = new HashMap();
                        params.put("type",type);
                        emitter.onNext(params);
                        emitter.onComplete();
                    }else{
                        Boolean isconnect = QRPrintUtils.getInstance().connectDevice(macAddress, deviceName);
                        if (isconnect){
                            QRPrintUtils.getInstance().printWithContent(callBackValue);
                            Map params = new HashMap();
                            params.put("type",type);
                            emitter.onNext(params);
                            emitter.onComplete();
                        }else{
                            ToastUtils.showLong("连接失败，请重新连接");
                            emitter.onComplete();
                        }
                    }
                }
            }.run();
        }else{
            //设备掉线
            Log.i("Printer","设备掉线");
        }
    }

    /**
     * Prints up to three lists in order on one connection and skips empty ones. Every list must be
     * non-null, because size() is called on each.
     */
    public void connectAndPrintMessage(ArrayList<Map<String, Object>> callValue,ArrayList<Map<String, Object>> callValue2,ArrayList<Map<String, Object>> callValue3,String type){
        if (checkBluetoothState()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog("请稍候...");
                }
            });
            new BaseTask<HashMap<String, String>>(new ConnectAndPrint(this)){

                @Override
                public void exec(ObservableEmitter emitter) {
                    String deviceName = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothname");
                    String macAddress = LmmSharePreferencesUtil.getValue(getApplication(), "bluetoothaddress");
                    Boolean isConnected = QRPrintUtils.getInstance().isConnected();
                    if (isConnected){
                        if (callValue.size()>0){
                            QRPrintUtils.getInstance().printWithContent(callValue);
                        }
                        if (callValue2.size()>0){
                            QRPrintUtils.getInstance().printWithContent(callValue2);
                        }
                        if (callValue3.size()>0){
                            QRPrintUtils.getInstance().printWithContent(callValue3);
                        }

                        Map params = new HashMap();
                        params.put("type",type);
                        emitter.onNext(params);
                        emitter.onComplete();
                    }else{
                        // Not connected: connects with the stored address and name, then prints
                        // the same three lists in the same order as the connected branch above.
                        Boolean isconnect = QRPrintUtils.getInstance().connectDevice(macAddress, deviceName);
                        if (isconnect){
                            if (callValue.size()>0){
                                QRPrintUtils.getInstance().printWithContent(callValue);
                            }
                            if (callValue2.size()>0){
                                QRPrintUtils.getInstance().printWithContent(callValue2);
                            }
                            if (callValue3.size()>0){
                                QRPrintUtils.getInstance().printWithContent(callValue3);
                            }

                            Map params = new HashMap();
                            params.put("type",type);
                            emitter.onNext(params);
                            emitter.onComplete();
                        }else{
                            // Connection failure completes the stream without emitting, matching
                            // the single-list overload.
                            ToastUtils.showLong("连接失败，请重新连接");
                            emitter.onComplete();
                        }
                    }
                }
            }.run();
        }else{
            //设备掉线
            Log.i("Printer","设备掉线");
        }
    }

    /**
     * Returns the fixed name "LmmRn" to BaseRNActivity.
     */
    @Override
    public String getJsRootName() {
        return "LmmRn";
    }
}
