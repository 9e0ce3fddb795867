/*
 * Posts an appId, mac and model id as JSON to the configured server and reports the outcome
 * through a QNResultCallback as a CheckStatus code and message. The three-argument execute records
 * the mac and adds it to the caller's shared list before starting the task. fetchFileInBackground
 * does the HTTP work and returns a Boolean, and onFinishFetch takes the mac back out of the list
 * and then calls back. Starting through that execute matters, since it is what sets the mac that
 * onFinishFetch later removes.
 */
package com.qn.device.out;

import android.text.TextUtils;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sdk.internal.core.util.LogUtils;
import sdk.internal.core.util.WeakAsyncTask;

/**
 * Registers a Wi-Fi scale with the vendor's registration server, whose address is a setting
 * (system property qn.register.server). While it runs, the mac stays in the shared list so that
 * a second request for it is answered at once.
 */
public class RegisterWiFiDeviceTask extends WeakAsyncTask<String, Void, Boolean, QNBleApi> {
    private static final String TAG = "RegisterWiFiDeviceTask";
    /**
     * Public and static, so it can be changed at run time; an empty value makes every registration
     * fail without any network call.
     */
    public static String serverUrl = System.getProperty("qn.register.server", "");
    private final QNResultCallback callback;
    private final List<String> registeringMacs;
    private String mac;

    public RegisterWiFiDeviceTask(QNBleApi api, QNResultCallback callback, List<String> registeringMacs) {
        super(api);
        this.callback = callback;
        this.registeringMacs = registeringMacs;
    }

    @Override
    protected Boolean fetchFileInBackground(QNBleApi api, String... params) {
        try {
            if (TextUtils.isEmpty(serverUrl)) {
                throw new IllegalStateException("no registration server set");
            }
            JSONObject body = new JSONObject().put("appId", params[0]).put("mac", params[1]).put("modelId", params[2]);
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as failure, and the body is then not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                // Success needs a JSON body whose code is 0; a missing code reads as -1, so it
                // fails too.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optInt("code", -1) == 0;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "register--" + e);
            return false;
        }
    }

    @Override
    protected void onFinishFetch(QNBleApi api, Boolean ok) {
        registeringMacs.remove(mac);
        CheckStatus status = ok ? CheckStatus.OK : CheckStatus.ERROR_REGISTER_DEVICE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    public void execute(String appId, String mac, String modelId) {
        this.mac = mac;
        registeringMacs.add(mac);
        super.execute(appId, mac, modelId);
    }
}
