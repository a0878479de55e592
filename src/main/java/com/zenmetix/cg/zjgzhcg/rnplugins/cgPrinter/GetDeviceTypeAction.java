/*
 * Asks the server for the type of the printer with a given MAC address by POSTing the address as a
 * form field to NEW_API_URL + "/WT_ISN30". The request runs inside a BaseTask built around the
 * caller's callback. The raw response body is emitted as a single string, and the printer plugins
 * parse that string as JSON.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter;

import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.task.BaseTask;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;

import io.reactivex.rxjava3.core.ObservableEmitter;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GetDeviceTypeAction {

    public static void getDeviceType(String macAddress, TaskCallBack<String> callBack) {


        new BaseTask<HashMap<String, String>>(callBack) {

            @Override
            public void exec(ObservableEmitter observableEmitter) {
                OkHttpClient client = new OkHttpClient();

                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

                Map<String, String> parameter = new HashMap<>();
                parameter.put("mac", macAddress);


                RequestBody body = RequestBody.create(mediaType, generateRequestBodyStr(parameter));
                Request request = new Request.Builder()
                        .url(ConfigValue.NEW_API_URL + "/WT_ISN30")

                        .addHeader("Connection", "keep-alive")

                        .post(body)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    observableEmitter.onNext(response.body().string());
                    observableEmitter.onComplete();
                } catch (IOException e) {
                    e.printStackTrace();
                    observableEmitter.onError(null);
                }

            }
        }.run();


    }


    /**
     * Builds an application/x-www-form-urlencoded body by joining key=value pairs and URL-encoding
     * only the values. Each pair ends with '&', so {mac=AA:BB} yields "mac=AA%3ABB&" and an empty
     * map yields "". Pairs follow the map's iteration order.
     */
    private static String generateRequestBodyStr(Map<String, String> parameter) {

        String returnStr = "";

        Iterator<String> iterator = parameter.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String tempStr = key + "=" + URLEncoder.encode(parameter.get(key)) + "&";

            returnStr += tempStr;
        }


        return returnStr;
    }
}
