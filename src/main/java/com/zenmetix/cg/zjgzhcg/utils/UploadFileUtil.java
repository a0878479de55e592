/*
 * Each public method picks an endpoint under ConfigValue.API_Upload_Url or API_New_UPLOAD_Url,
 * then hands post a file or null plus flat name and value pairs. The methods on the first base URL
 * also send refreshToken and accessToken; the three on the second base URL send neither. post
 * turns the pairs into form parts, adds the file part if there is one, and runs the request inside
 * a BaseTask.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.task.BaseTask;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads photos to the web service and deletes them again. Every call posts a multipart form
 * (the named values, plus the photo as part "file") on a BaseTask and emits the raw response body;
 * an IOException ends in onFail.
 */
public class UploadFileUtil {

    public void uploadJXAJ(String recordGuid, String uploadType, File file, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        // The first base URL is joined with no separator, unlike the second, which gets a leading
        // slash.
        post(ConfigValue.API_Upload_Url + "UploadJYAJ", file, callBack, "recordGuid", recordGuid, "type", uploadType, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    /**
     * Takes file before uploadType, the reverse of uploadJXAJ, though the form fields are the
     * same.
     */
    public void uploadYBAJ(String recordGuid, File file, String uploadType, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        post(ConfigValue.API_Upload_Url + "UploadYBAJ", file, callBack, "recordGuid", recordGuid, "type", uploadType, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void uploadSSJFK(String recordGuid, File file, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        // Sends no type field; the next three methods post the same fields to other endpoints.
        post(ConfigValue.API_Upload_Url + "UploadSSJFK", file, callBack, "recordGuid", recordGuid, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void uploadSSJHF(String recordGuid, File file, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        post(ConfigValue.API_Upload_Url + "UploadSSJHF", file, callBack, "recordGuid", recordGuid, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void uploadWT(String recordGuid, File file, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        post(ConfigValue.API_Upload_Url + "UploadWT", file, callBack, "recordGuid", recordGuid, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void uploadWTTXD(String recordGuid, File file, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        post(ConfigValue.API_Upload_Url + "UploadWTTXD", file, callBack, "recordGuid", recordGuid, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void uploadAdImg(String recordGuid, String cliengTag, File file, TaskCallBack<String> callBack) {
        // The field is sent under the name cliengTag, spelled exactly as here.
        post(ConfigValue.API_New_UPLOAD_Url + "/UploadAdImg", file, callBack, "recordGuid", recordGuid, "cliengTag", cliengTag);
    }

    public void newUploadAction(String recordGuid, String cliengTag, File file, TaskCallBack<String> callBack) {
        post(ConfigValue.API_New_UPLOAD_Url + "/NewUpload", file, callBack, "recordGuid", recordGuid, "cliengTag", cliengTag);
    }

    public void deleteNetFile(String url, String uploadType, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        // file is null, so the form holds only url, type and the two tokens.
        post(ConfigValue.API_Upload_Url + "DeleteFile", null, callBack, "url", url, "type", uploadType, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void deleteWttxdFile(String url, String uploadType, String refreshToken, String accessToken, TaskCallBack<String> callBack) {
        post(ConfigValue.API_Upload_Url + "DeleteWttxdFile", null, callBack, "url", url, "type", uploadType, "refreshToken", refreshToken, "accessToken", accessToken);
    }

    public void delNewNetFile(String guid, TaskCallBack<String> callBack) {
        // Identifies the file by guid alone, with no tokens.
        post(ConfigValue.API_New_UPLOAD_Url + "/DelNewFile", null, callBack, "guid", guid);
    }

    /**
     * values holds name, value pairs. The file part is left out when file is null.
     */
    private void post(String url, File file, TaskCallBack<String> callBack, String... values) {
        new BaseTask<String>(callBack) {
            @Override
            public void exec(ObservableEmitter emitter) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Reads pairs two at a time, so ("recordGuid", "R1", "type", "2") adds two parts;
                // an odd count throws ArrayIndexOutOfBoundsException on the last name.
                for (int i = 0; i < values.length; i += 2) {
                    builder.addFormDataPart(values[i], values[i + 1]);
                }
                if (file != null) {
                    // The part is named file and uses the local file name as its filename with a
                    // generic binary type; the bytes are read from disk when the request is
                    // written.
                    builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
                Request request = new Request.Builder().url(url).post(builder.build()).build();
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    // Any status code counts as success: the body text is emitted as is, and only
                    // an IOException reaches onError.
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the exception's message is kept, prefixed with 请求失败.
                    emitter.onError(new Throwable("请求失败: " + e.getMessage()));
                }
            }
        }.run();
    }
}
