/*
 * Handles the cgPhotos call from the React Native side by copying type, fileType, recordGuid, the
 * two tokens and the client tag into fields, then starting the photo screen, the OCR screen or the
 * system image picker, each with its own request code. A picked image goes through CompressImg,
 * which resolves its file path, compresses it into TakePhotoActivity.rootPath and hands the result
 * to uploadFile. uploadFile chooses an upload call by uploadType. For some types a successful
 * response is turned into a map with imgs, ajbh and guids and sent back through getCallBack(). The
 * fields are the state shared by these steps, so uploadFile works with whatever the most recent
 * doAction left in them.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.choosephoto.OcrPhotoActivity;
import com.zenmetix.cg.zjgzhcg.choosephoto.TakePhotoActivity;
import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.UploadFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@RNPlugin(method = "cgPhotos")
public class CgTakePhotoPlugin extends BasePlugin<BaseRNActivity> {

    /**
     * Request codes for startActivityForResult: 276 is used by choosePhoto for the gallery pick,
     * 275 for the OCR screen and 277 for the regular photo screen.
     */
    public static final int ReqCode_ChoosePhotoFromAlumb = 276;
    public static final int ReqCode_TakePhotoOCR = 275;
    public static final int ReqCode_ChoosePhoto = 277;

    public CgTakePhotoPlugin(BaseRNActivity activity) {
        super(activity);
    }

    /**
     * These fields persist between calls because doAction only overwrites a field whose key is
     * present; a later call that leaves out recordGuid keeps the earlier value, and uploadFile
     * reads them again when an upload runs.
     */
    private String type = "";
    private String uploadType = "";
    private String recordGuid= "";
    private String  accessToken= "";
    private String  refreshToken= "";
    private String   cliengTag= "";

    @Override
    protected void doAction(Map<String, Object> paramsObj, Callback callback) {
        if(paramsObj.containsKey("type")){
            type = paramsObj.get("type").toString();
        }
        if(paramsObj.containsKey("fileType")){
            uploadType = paramsObj.get("fileType").toString();
        }
        if(paramsObj.containsKey("recordGuid")){
            recordGuid = paramsObj.get("recordGuid").toString();
        }
        if(paramsObj.containsKey("accessToken")){
            accessToken = paramsObj.get("accessToken").toString();
        }
        if(paramsObj.containsKey("refreshToken")){
            refreshToken = paramsObj.get("refreshToken").toString();
        }
        if(paramsObj.containsKey("cliengtag")){
            cliengTag = paramsObj.get("cliengtag").toString();
        }
        // The two lists are filled side by side, but a guid is added only when its entry has one,
        // so the indexes need not match: entries [{url:a},{url:b,guid:g}] give photos [a, b] and
        // guids [g].
        ArrayList<String> photos = new ArrayList<>();
        ArrayList<String> guids = new ArrayList<>();
        if(paramsObj.get("photos")!=null){
            // Each entry is expected to be a map with a url key; a missing url makes get return
            // null and toString throw.
            List<Map> photosList = (List<Map>)paramsObj.get("photos");
            for (Map map : photosList) {
                photos.add(map.get("url").toString());
                if(map.containsKey("guid")){
                    guids.add(map.get("guid").toString());
                }
            }
        }

        // The directory is created before any flow starts, since the photo screen and the
        // compression target in CompressImg both use rootPath.
        if (!new File(TakePhotoActivity.rootPath).exists()) {
            new File(TakePhotoActivity.rootPath).mkdirs();
        }
        // The type decides the flow: "takephoto" with a fileType starting with "ocr", such as
        // "ocrCard", opens the OCR screen with only the type. Any other fileType gets the full
        // record context. "choose" opens the picker. Any other type shows an error toast, launches
        // nothing and never invokes the callback.
        if (type.equals("takephoto")) {
            if(!uploadType.startsWith("ocr")) {
                Intent picIntent = new Intent(activity, TakePhotoActivity.class);
                picIntent.putExtra("type", uploadType);
                picIntent.putExtra("accessToken", accessToken);
                picIntent.putExtra("refreshToken", refreshToken);
                picIntent.putExtra("recordGuid", recordGuid);//记录guid
                picIntent.putExtra("photos", photos);//照片url
                picIntent.putExtra("guids", guids);//照片guid
                picIntent.putExtra("cliengTag", cliengTag);
                activity.startActivityForResult(picIntent, ReqCode_ChoosePhoto);
            }else{
                Intent picIntent = new Intent(activity, OcrPhotoActivity.class);
                picIntent.putExtra("type", uploadType);
                activity.startActivityForResult(picIntent, ReqCode_TakePhotoOCR);
            }
        }else if (type.equals("choose")){
            choosePhoto();
        } else {
            Toast.makeText(activity, "cgPhotos方法中,type参数不对", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void choosePhoto() {
        // 选择图片，不需要对图片进行处理。
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ReqCode_ChoosePhotoFromAlumb);
    }

    /**
     * Queries the content provider for the DATA column of the picked row and returns the value
     * from the first row; the result is null when the provider stores no file path, which
     * CompressImg checks before compressing.
     */
    private String getPath(Uri uri) { //获取文件的绝对路径
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(column_index);
        return path;
    }

    /**
     * Compresses the picked image into rootPath and uploads the result. An image with no file
     * path, or a compression error, is told with a toast and nothing is uploaded.
     */
    public void CompressImg(Context context, Uri uri) {
        String path = getPath(uri);
        if (path == null) {
            Toast.makeText(activity, "图片读取失败", Toast.LENGTH_LONG).show();
            return;
        }
        // Luban's ignoreBy is measured in KB, so files of 100 KB or less are not shrunk; the
        // output goes to rootPath.
        Luban.with(context)
                .load(new File(path))                     //传人要压缩的图片
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setTargetDir(TakePhotoActivity.rootPath).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // The predicate keeps empty paths and GIFs out of compression; lowercasing first
                // means "a.GIF" is tested as "a.gif" and excluded.
                return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
            }
        })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only this success path leads to an upload; onStart shows nothing, so any
                        // wait dialog that uploadFile's callbacks hide has to be shown elsewhere.
                        uploadFile(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity, "图片压缩出错", Toast.LENGTH_LONG).show();
                    }
                }).launch();    //启动压缩
    }

    /**
     * Created lazily by whichever branch of uploadFile runs first, then reused for every later
     * upload by this plugin.
     */
    UploadFileUtil uploadUtil = null;

    /**
     * The upload did not reach the server: the wait dialog is hidden and the user is told.
     */
    private void uploadFailed(String msg) {
        Log.i("Eric", msg);
        activity.hideWaitDialog();
        Toast.makeText(activity, "图片上传出错", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Branches on uploadType with exact, case-sensitive matches, except dbdcaj, which ignores
     * case; a type matching no branch, including the empty default, falls through to uploadWT.
     * Results go to getCallBack(), not to the callback argument of doAction.
     */
    private void uploadFile(File file) {
        Log.i("Eric", file.length() + "");
        if (uploadType.equals("jycxPj") || uploadType.equals("jycxZp")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadJXAJ(recordGuid, uploadType,file,refreshToken, accessToken,new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        // Success needs result 200 and a filename in data; any other result, or a
                        // missing filename, leaves the script without a callback, and a parse
                        // error is only printed.
                        if (obj.getInt("result") == 200) {
                            JSONObject Jobject = obj.getJSONObject("data");
                            if (Jobject.has("filename")) {
                                String filename;

                                filename = Jobject.getString("filename");

                                String url = "";
                                // File.separator is "/" on Android. Example: recordGuid "g1" and
                                // filename "a.jpg" give IMG_STORE_Url, then "JYAJ/g1/01/a.jpg".
                                // Any type other than jycxPj, meaning jycxZp, uses "02".
                                if(uploadType.equals("jycxPj")){
                                    url = ConfigValue.IMG_STORE_Url + "JYAJ" + File.separator +  recordGuid + File.separator +"01"+ File.separator + filename;
                                }else{
                                    url = ConfigValue.IMG_STORE_Url + "JYAJ" + File.separator +  recordGuid + File.separator+"02"+ File.separator + filename;
                                }
                                WritableMap map = Arguments.createMap();
                                map.putString("imgs", url);
                                map.putString("ajbh", "");
                                map.putString("guids", "");
                                // Here only imgs carries a value; ajbh and guids are sent as empty
                                // strings.
                                getCallBack().invoke(map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {
                    activity.hideWaitDialog();
                    Log.i("Eric", "onFinish");
                }
            });
        }
        else if (uploadType.equals("ybaj_zj") || uploadType.equals("ybaj_xc")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadYBAJ(recordGuid, file, uploadType,refreshToken,accessToken,new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        if(obj.getInt("result") == 200) {
                            JSONObject Jobject = obj.getJSONObject("data");
                            if(Jobject.has("picName")){
                                String picName = Jobject.getString("picName");
                                // When the call started without a recordGuid, the ajGuid from the
                                // response is stored in the field, so both this URL and later
                                // uploads use it. For example, recordGuid "" with ajGuid "k9",
                                // picName "p.jpg" and type ybaj_xc gives IMG_STORE_Url +
                                // "YBAJ/k9/xcczws/p.jpg".
                                if(TextUtils.isEmpty(recordGuid)){
                                    recordGuid = Jobject.getString("ajGuid");
                                }
                                String sl_ajbh = "";
                                // sl_ajbh is optional in the response and becomes the ajbh entry,
                                // or an empty string when absent.
                                if(Jobject.has("sl_ajbh")) {
                                    sl_ajbh = Jobject.getString("sl_ajbh");
                                }
                                String url = "";
                                if(uploadType.equals("ybaj_zj")){
                                    url = ConfigValue.IMG_STORE_Url + "YBAJ" + File.separator +  recordGuid + File.separator + "ajzj"+ File.separator + picName;
                                }else{
                                    url = ConfigValue.IMG_STORE_Url + "YBAJ" + File.separator +  recordGuid + File.separator + "xcczws"+ File.separator + picName;
                                }

                                WritableMap map = Arguments.createMap();
                                map.putString("imgs", url);
                                map.putString("ajbh", sl_ajbh);
                                map.putString("guids", "");
                                getCallBack().invoke(map);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {
                    activity.hideWaitDialog();
                    Log.i("Eric", "onFinish");
                }
            });
        }
        else if (uploadType.equals("ssj_fk")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadSSJFK(recordGuid, file,refreshToken,accessToken,new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        // In this branch, and in ssj_hf and the default uploadWT branch, a result
                        // of 200 is only parsed; picName is read, but no map is sent to the
                        // script, and onFinish hides the dialog.
                        if (obj.getInt("result") == 200) {
                            JSONObject Jobject = obj.getJSONObject("data");
                            if (Jobject.has("picName")) {
                                Jobject.getString("picName");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {
                    activity.hideWaitDialog();
                    Log.i("Eric", "onFinish");
                }
            });
        }
        else if (uploadType.equals("ssj_hf")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadSSJHF(recordGuid, file,refreshToken,accessToken,new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (obj.getInt("result") == 200) {
                            JSONObject Jobject = obj.getJSONObject("data");
                            if (Jobject.has("picName")) {
                                Jobject.getString("picName");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {
                    activity.hideWaitDialog();
                    Log.i("Eric", "onFinish");
                }
            });
        }
        else if (uploadType.equals("adImg")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            // Unlike the branches above, this upload sends the client tag and no tokens.
            uploadUtil.uploadAdImg(recordGuid, cliengTag, file,new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        // These responses report status as the string Code "1" under ReturnInfo,
                        // not as result 200, and return their data in UserArea.jsonList.
                        JSONObject jsonReturnInfo = obj.getJSONObject("ReturnInfo");
                        String code = jsonReturnInfo.getString("Code");
                        if (code.equals("1")) {
                            JSONObject jsonUserArea = obj.getJSONObject("UserArea");
                            JSONArray jsonArray = jsonUserArea.getJSONArray("jsonList");
                            JSONObject jsonlist = jsonArray.getJSONObject(0);
                            String AttachGuid = jsonlist.getString("AttachGuid");
                            String AttachUrl = jsonlist.getString("AttachUrl");
                        }else{
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG)
                                    .show();
                            activity.hideWaitDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.hideWaitDialog();
                    }
                }

                // In this branch and in dbdcaj, onFinish does nothing: the onSuccess paths and
                // onFail hide the wait dialog.
                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
        else if(uploadType.equalsIgnoreCase("dbdcaj")){
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.newUploadAction(recordGuid, cliengTag, file, new TaskCallBack<String>() {
                @Override
                public void onSuccess(String res) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        JSONObject jsonReturnInfo = obj.getJSONObject("ReturnInfo");
                        String code = jsonReturnInfo.getString("Code");
                        if (code.equals("1")) {
                            JSONObject jsonUserArea = obj.getJSONObject("UserArea");
                            JSONArray jsonArray = jsonUserArea.getJSONArray("jsonList");
                            // Only the first element of jsonList is used; an empty list makes
                            // getJSONObject throw, which the catch below handles by hiding the
                            // dialog.
                            JSONObject jsonlist = jsonArray.getJSONObject(0);
                            String AttachGuid = jsonlist.getString("AttachGuid");
                            String AttachUrl = jsonlist.getString("AttachUrl");

                            WritableMap map = Arguments.createMap();
                            // This is the one branch that fills guids, with the returned
                            // AttachGuid, while imgs holds the URL returned by the server rather
                            // than one built from IMG_STORE_Url.
                            map.putString("imgs", AttachUrl);
                            map.putString("ajbh", "");
                            map.putString("guids", AttachGuid);
                            getCallBack().invoke(map);
                        }else{
                            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_LONG)
                                    .show();
                            activity.hideWaitDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.hideWaitDialog();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
        else{
            // Any fileType not matched above lands here, including the empty string left when no
            // fileType was ever passed.
            Log.i("Eric", "开始上传："+file.getAbsolutePath());
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadWT(recordGuid, file, refreshToken, accessToken, new TaskCallBack<String>() {

                @Override
                public void onSuccess(String res) {
                    Log.i("Eric", res);
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (obj.getInt("result") == 200) {
                            JSONObject Jobject = obj.getJSONObject("data");
                            if (Jobject.has("picName")) {
                                Jobject.getString("picName");
                            }
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    uploadFailed(msg);
                }

                @Override
                public void onFinish() {
                    activity.hideWaitDialog();
                    Log.i("Eric", "onFinish");
                }
            });
        }
    }
}
