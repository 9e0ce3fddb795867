/*
 * Gives an app one object through which it sets up the scale SDK, scans for devices, connects to
 * them and acts on the data they produce. getInstance builds a single instance tied to the
 * application context. initSdk unpacks a config file, checks the app id and package name against
 * it, and sets the static sdkInitialized flag that many public calls test first. The listener
 * setters register receivers, and the connect methods store the target device and user in those
 * receivers before they start the matching BLE service, so listeners must be set before
 * connecting. Results come back through QNResultCallback, and the static lastStatus keeps the most
 * recent CheckStatus.
 */
package com.qn.device.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspCustomConfig;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.model.vaconfig.Buzzer;
import com.qingniu.scale.model.vaconfig.VaScaleConfig;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qingniu.tape.ble.TapeBleService;
import com.qingniu.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.internal.core.config.ConfigManager;
import sdk.internal.core.config.UnitConverter;
import sdk.internal.core.receiver.BleStateReceiver;
import sdk.internal.core.receiver.ConnectionReceiver;
import sdk.internal.core.receiver.DiscoveryReceiver;
import sdk.internal.core.receiver.RulerReceiver;
import sdk.internal.core.util.AlgorithmUtils;
import sdk.internal.core.util.ConfigFetcher;
import sdk.internal.core.util.DateUtils;
import sdk.internal.core.util.FileConfig;
import sdk.internal.core.util.FileDataParser;
import sdk.internal.core.util.FileUtils;
import sdk.internal.core.util.LocationUtils;
import sdk.internal.core.util.LogUtils;
import sdk.internal.core.util.ScanUtils;
import sdk.internal.core.util.SpUtils;
import sdk.internal.core.util.WeakAsyncTask;
import sdk.internal.core.util.WeightUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QNUnit so the connect methods can use its unit constants, such as WEIGHT_UNIT_KG and
 * HEIGHT_UNIT_CM, without qualification. Instances come from getInstance because the constructor
 * is private.
 */
public class QNBleApi implements QNUnit {

    /**
     * Id passed to BleScanService.startScan when discovery starts. It is public, so code outside
     * the class can read the same id.
     */
    public static final String SCAN_ID = "qn-sdk-scan";
    private static final String TAG = "QNBleApi-qnsdkX-2.19.0";

    private final Context appContext;
    private final ContextHandler handler;

    private QNBleDeviceDiscoveryListener discoveryListener;
    private DiscoveryReceiver discoveryReceiver;
    private QNBleKitchenDevice kitchenDevice;
    private String appId;
    private final List<String> packageNames = new ArrayList<>();
    /**
     * Set by checkPackageName and cleared at the start of checkAppIdAndPackage. Many public
     * methods report ERROR_NOT_INIT_SDK while it is false. It is static, so it belongs to the
     * class rather than to the instance.
     */
    static boolean sdkInitialized;
    /**
     * Most recent result code. It starts as not-initialised, so setNotificationInfo reports that
     * status if it is called before any init has run. Many methods write it before calling back,
     * while restoreFactorySettingsCallback, deleteScaleUsers and the other user-scale commands
     * report a local status and leave it untouched.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * MACs with a registration in progress. The list is handed to RegisterWiFiDeviceTask, and
     * registerWiFiBleDevice answers OK at once for a MAC that is already in it.
     */
    private final List<String> registeringMacs = new ArrayList<>();
    /**
     * Callback of the file-based initSdk overloads. It is held so InitFileTask can reach it during
     * its run, and onFinishFetch sets it back to null.
     */
    private QNResultCallback resultCallback;
    /**
     * Latest WiFi settings built by connectWspDevice or connectUserScaleDevice. Each such call
     * that carries a WiFi config replaces it.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * Device from the last accepted connect or buildProtocolHandler call. disconnectByMac,
     * switchUserScaleUser and the user-scale commands branch on its type. It is cleared 200 ms
     * after a matching disconnect.
     */
    private QNBleDevice connectedDevice;
    /**
     * User paired with connectedDevice. setDataListener seeds new receivers with it, and the
     * identify-weight, fat-switch and baby-mode commands need it to be non-null.
     */
    private QNUser currentUser;
    private ScaleDataReceiver scaleDataReceiver;
    private ConnectionReceiver connectionReceiver;
    private BleStateReceiver bluetoothStateReceiver;
    private ScaleEventReceiver scaleReceiver;
    private KitchenDataReceiver kitchenReceiver;
    private OTAEventReceiver otaReceiver;
    private RulerReceiver rulerReceiver;
    /**
     * Shared-preferences wrapper. updateFileFromServer stores the time of its last successful
     * server refresh here, using the app id as the key.
     */
    private final SpUtils prefs;
    private QNBleRulerDevice rulerDevice;
    /**
     * Notification title and content set by setNotificationInfo. Both start empty.
     */
    private String notifyTitle = "";
    private String notifyContent = "";

    /**
     * Uses the application context for everything, so the singleton holds no activity. It installs
     * a fresh QNConfig in ConfigManager, so getConfig and the connect methods find a config from
     * the first call on, until something replaces it.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        // ContextHandler calls the no-argument Handler constructor, which binds to the looper of
        // the current thread and throws if that thread has none. The first getInstance call must
        // therefore come from a thread with a looper, such as the main thread. disconnectByMac's
        // delayed callbacks run on that looper.
        handler = new ContextHandler(context.getApplicationContext());
        prefs = SpUtils.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * Returns the shared instance and creates it on the first call. Later calls do not use their
     * context to build anything.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.ensureInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    // A receiver already registered is kept, with its listener, when init runs again.
    private void registerBluetoothReceivers() {
        // Connection events come from the SDK's own services through LocalBroadcastManager, so
        // this receiver hears only in-process broadcasts with these actions.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter connectionFilter = new IntentFilter();
            connectionFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
            connectionFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
            connectionFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
            connectionFilter.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
            connectionFilter.addAction("com.qingniu.ble.DEVICE_READY");
            connectionFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(connectionReceiver, connectionFilter);
        }

        // The adapter STATE_CHANGED action is a system broadcast, so this receiver is registered
        // on the application context rather than on LocalBroadcastManager. setBleStateListener
        // with null unregisters it in the same way.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BleStateReceiver();
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            appContext.registerReceiver(bluetoothStateReceiver, stateFilter);
        }
    }

    /**
     * Registers scaleDataReceiver for the weight, real-time, stored-data, battery and
     * height-failure broadcasts, plus connection state. The receiver must already exist, so
     * setDataListener creates it right before this call.
     */
    private void registerDataReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleDataReceiver, intentFilter);
    }

    /**
     * Registers scaleReceiver for scale events: SN, user register, delete and visit results, sync
     * completion, bow location and SN, reset, identify-weight, config results and the
     * supported-function report. Both this receiver and scaleDataReceiver listen for connection
     * state, so each can follow connects and disconnects.
     */
    private void registerScaleReceivers() {
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_SN");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");
        receiverFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleReceiver, receiverFilter);
    }

    /**
     * Reads the init file at filePath, removes line breaks, trims it and passes the text to
     * decodeFileData. A missing file or empty text reports ERROR_FIRST_DATA_FILE_URI through the
     * callback and stops. Within this class it is called from InitFileTask.fetchFileInBackground
     * with nowThread set to false.
     */
    private void initFromFile(String filePath, boolean nowThread, QNResultCallback callback) {
        if (!FileUtils.exists(appContext, filePath)) {
            LogUtils.e(TAG, "initSdk--初始化文件地址错误,firstDataFilePath:" + filePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        String content = FileUtils.readFile(appContext, filePath).replaceAll("\\n", "").trim();
        LogUtils.e(TAG, "initSdk--初始化文件读取数据:" + content + "；isLocal：" + nowThread);
        if (content == null) {
            LogUtils.e(TAG, "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (content.isEmpty()) {
            LogUtils.e(TAG, "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        decodeFileData(content, nowThread, callback);
    }

    /**
     * Reads and cleans the file the same way as initFromFile, but each failure returns without a
     * callback and the text goes to decodeFileDataSilently. updateFileFromServer calls it after
     * writing a fresh copy to disk.
     */
    private void loadFileData(String filePath) {
        if (!FileUtils.exists(appContext, filePath)) {
            return;
        }
        String content = FileUtils.readFile(appContext, filePath).replaceAll("\\n", "").trim();
        if (content == null) {
            return;
        }
        if (content.isEmpty()) {
            return;
        }
        decodeFileDataSilently(content);
    }

    /**
     * Unpacks the text with YLPacker and parses it into FileData. If the data belongs to this app,
     * it is installed as FileConfig and packageNames is rebuilt from its comma list. The checks
     * run in this order: parse failure, the nowThread shortcut, app id, then package name. Each
     * failure calls back with its own status and stops. The final checkPackageName call sets
     * sdkInitialized and reports the outcome.
     */
    private void decodeFileData(String content, boolean nowThread, QNResultCallback callback) {
        String data = YLPacker.unpack(content);
        FileData fileData = FileDataParser.parse(data);
        if (fileData == null) {
            LogUtils.e(TAG, "decodeFileData--解析出来的数据异常：" + data);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            LogUtils.d(TAG, "decodeFileData--fileData：" + fileData);
        }

        // When nowThread is true, the file is ignored and the current FileConfig is checked as it
        // stands if FileConfig is newer than the file or belongs to another app id. Example: a
        // FileConfig stamp of 200 and a file stamp of 150 skip the file.
        if (nowThread && (FileConfig.updateTimeStamp > fileData.getUpdateTimeStamp()
                || !FileConfig.appId.equals(fileData.getAppId()))) {
            checkPackageName(callback);
            return;
        }

        // This test ignores case. checkAppIdAndPackage later compares the app id exactly against
        // FileConfig.appId.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // A substring test on the raw comma list. checkAppIdAndPackage then compares each split
        // entry for an exact match.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) &&
                !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        FileConfig.setFileData(fileData);
        // A server refresh follows only for files with serverType 0 that were read with nowThread
        // false. Setting nowThread to true keeps the whole check local.
        boolean online = fileData.getServerType() == 0 && !nowThread;
        // The list is rebuilt, not merged, so entries from an earlier file disappear. An empty
        // list lets any package pass checkAppIdAndPackage.
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        // The callback hears the result of the local file before the server call runs. A refreshed
        // file later repeats the check through decodeFileDataSilently without a callback.
        if (online) {
            LogUtils.i("decodeFileData--联网检查配置文件合法性");
            checkPackageName(callback);
            updateFileFromServer(appId);
        } else {
            checkPackageName(callback);
            LogUtils.i("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Silent counterpart of decodeFileData for a file fetched from the server. It runs the same
     * parse, app id and package checks, but a failure just returns and leaves the previous
     * FileConfig and sdkInitialized as they were. Success ends in checkPackageName(null), which
     * can change sdkInitialized without telling any caller.
     */
    private void decodeFileDataSilently(String content) {
        String data = YLPacker.unpack(content);
        FileData fileData = FileDataParser.parse(data);
        if (fileData == null) {
            LogUtils.e(TAG, "decodeFileData--解析出来的数据异常：" + data);
            return;
        } else {
            LogUtils.d(TAG, "decodeFileData--fileData：" + fileData);
        }

        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            return;
        }

        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) &&
                !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
            return;
        }

        FileConfig.setFileData(fileData);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        checkPackageName(null);
    }

    /**
     * Runs checkAppIdAndPackage and turns lastStatus into the init outcome. OK installs a default
     * ScanConfig and sets sdkInitialized; any other status leaves the flag cleared. A null
     * callback skips reporting, which decodeFileDataSilently relies on.
     */
    private void checkPackageName(QNResultCallback callback) {
        checkAppIdAndPackage(appId);
        if (lastStatus.equals(CheckStatus.OK)) {
            // A default-built ScanConfig replaces any earlier scan settings each time the check
            // passes.
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.i(TAG, "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.e(TAG, "包名校验失败：" + lastStatus.getMsg());
        }
    }

    /**
     * Fetches a fresh packed file for appId no more than once every 30 minutes (1800000 ms),
     * measured from the last success stored in prefs. Example: with the last success at t=0, a
     * call at t=1000000 ms returns at once, while a call at t=1900000 ms goes on to the request.
     */
    private void updateFileFromServer(String appId) {
        long lastTime = prefs.getLong(appId, 0L);
        if (System.currentTimeMillis() - lastTime < 1800000L) {
            LogUtils.e(TAG, "距离上次更新不足 30min");
            return;
        }
        try {
            String encryptAppId = ConfigFetcher.fetch(appId);
            // The packed reply is kept for writing to disk, and only the unpacked copy is parsed
            // as JSON.
            String result = YLPacker.unpack(encryptAppId);
            LogUtils.d(TAG, "请求结果:", result);
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            // Code 50000 sets lastStatus to ERROR_INVALIDATE_APP_ID without changing
            // sdkInitialized or calling anyone back. Code 20001 only logs. Neither code updates
            // the stored time, so the next init may send the request again.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            }
            if (code.equalsIgnoreCase("20001")) {
                LogUtils.e(TAG, "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is saved before the write, so the 30-minute wait starts even if the write
            // then fails.
            prefs.putLong(appId, System.currentTimeMillis());
            boolean write = FileUtils.writeFile(appContext, encryptAppId);
            if (write) {
                loadFileData(FileUtils.getFilePath(appContext));
            } else {
                LogUtils.e(TAG, "写文件到本地时出错");
                // Any exception in this block, this one included, ends in the catch below. The
                // previous FileConfig and init state stay as they were.
                throw new Exception("写文件到本地时出错");
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Compares appId exactly with FileConfig.appId, then compares the app's package name with each
     * entry of packageNames, and stores the verdict in lastStatus. It clears sdkInitialized first,
     * so a failing check also disables the SDK. A null appId gives ERROR_INVALIDATE_APP_ID.
     */
    private void checkAppIdAndPackage(String appId) {
        sdkInitialized = false;
        String localAppId = FileConfig.appId;
        if (appId == null || !appId.equals(localAppId)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }
        // An empty packageNames list means no package restriction.
        if (packageNames.isEmpty()) {
            lastStatus = CheckStatus.OK;
            return;
        }
        String packageName = appContext.getPackageName();
        for (String s : packageNames) {
            if (s.equals(packageName)) {
                lastStatus = CheckStatus.OK;
                return;
            }
        }
        lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
    }

    /**
     * On API 21 and later, starts a BLE advertisement that carries the configured weight unit. The
     * unit is converted from the QNConfig value to the BLE unit, then to the broadcast form. Both
     * advertise callbacks are empty, so the outcome is not reported.
     */
    private void startEnhancedBroadcast(QNConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i(TAG, "发送增强广播");
            AdvertiseStatusCallback callback = new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {}

                @Override
                public void onStartFailure() {}
            };
            QNAdvertiseManager
                    .getInstance(callback)
                    .advertise(appContext,
                    "00:00:00:00:00:00",
                    "0000",
                    UnitTransform.bleToBroadcast(UnitConverter.toBleUnit(config.getUnit())));
        }
    }

    /**
     * Stops the advertisement started by startEnhancedBroadcast. It uses the same API 21 guard.
     */
    private void stopEnhancedBroadcast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AdvertiseStatusCallback callback = new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {}

                @Override
                public void onStartFailure() {}
            };
            QNAdvertiseManager
                    .getInstance(callback)
                    .stop(appContext);
        }
    }

    /**
     * Shared precondition for scanning and connecting: BLE must be supported, the adapter must be
     * on, and location permission must be granted unless GPS checks are off. GPS checks are off
     * when QNConfig says so or when BleUtils reports Android 12 mode. Location services being off
     * only logs a warning. On failure it sets lastStatus, calls back and returns false, so callers
     * just return.
     */
    private boolean checkBluetoothAvailable(@NonNull QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "checkBle--没有开启蓝牙");
            return false;
        }
        boolean notCheckGPS = false;
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
        }
        // In Android 12 mode the location checks are skipped regardless of the QNConfig setting.
        if (BleUtils.isRunOnAndroid12Mode(appContext)) {
            notCheckGPS = true;
        }
        if (!notCheckGPS) {
            if (!BleUtils.hasLocationPermission(appContext)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                LogUtils.e(TAG, "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(appContext)) {
                LogUtils.i(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * Decides what to stop from the MAC. It tests the kitchen device first, then the ruler, then
     * the scale in connectedDevice. Each stop path clears the stored device and reports OK 200 ms
     * later. With no connectedDevice it reports OK at once, and a MAC that matches nothing reports
     * ERROR_ILLEGAL_ARGUMENT.
     */
    private void disconnectByMac(String mac, QNResultCallback callback) {
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            LogUtils.i(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(appContext).stopConnect();
            // The device reference is dropped and OK is reported 200 ms later on the handler's
            // looper, so the callback runs after this call has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (rulerDevice != null && mac.equals(rulerDevice.getMac())) {
            LogUtils.i(TAG, "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(appContext);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rulerDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (connectedDevice == null) {
            LogUtils.e(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else if (mac.equals(connectedDevice.getMac())) {
            // The service choice mirrors connectDevice. Type 120 without one-to-one stops
            // ScaleBroadcastService. Type 140 stops the VA, old WSP or new WSP service, and type
            // 160 stops HeightScaleBleService. The last branch stops the plain BLE, broadcast and
            // kitchen services together.
            if (connectedDevice.getDeviceType() == 120
                    && !connectedDevice.getOneToOne()) {
                ScaleBroadcastService.stop(appContext);
            } else if (connectedDevice.getDeviceType() == 140) {
                if (connectedDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(appContext).stopConnect();
                } else if (connectedDevice.isOldWspScale()) {
                    ScaleWspBleService.stop(appContext);
                } else if (connectedDevice.isNewWspScale()) {
                    ScaleNewWspService.stop(appContext);
                }
            } else if (connectedDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(appContext);
            } else {
                ScaleBleService.stop(appContext);
                ScaleBroadcastService.stop(appContext);
                ScaleFoodietManager.getInstance(appContext).stopConnect();
            }
            LogUtils.i(TAG, "disconnectDevice方法调用");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectedDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
        }
    }

    /**
     * Path-based init. It validates the arguments and BLE support at once and stores appId, then
     * InitFileTask reads and checks the file, so the outcome reaches the callback after this
     * method returns. An early failure calls back immediately and skips registering the receivers.
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.e(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            LogUtils.e(TAG, "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        // Copies the app id into BleScaleData's static field as well.
        BleScaleData.NOW_APP_ID = appId;
        try {
            // Stored before the task starts, because fetchFileInBackground reads
            // api.resultCallback and skips the work when it is null.
            resultCallback = callback;
            InitFileTask initTask = new InitFileTask(this);
            initTask.execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "读取文件数据异常：" + e);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // Registered while the file check is still pending, so the connection and adapter-state
        // receivers exist whatever the init result turns out to be.
        registerBluetoothReceivers();
    }

    /**
     * Same flow as the path overload, but the URI is first turned into a file path. new File(URI)
     * throws for a URI that is not an absolute file URI, and the catch reports that as
     * ERROR_ILLEGAL_ARGUMENT.
     */
    public void initSdk(@NonNull String appId, @NonNull URI firstDataFileUri, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.e(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFileUri == null) {
            LogUtils.e(TAG, "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            File file = new File(firstDataFileUri);
            String path = file.getAbsolutePath();
            resultCallback = callback;
            InitFileTask initTask = new InitFileTask(this);
            initTask.execute(path);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "uri异常：" + e);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerBluetoothReceivers();
    }

    /**
     * Init from packed file content held in memory, done in the calling thread. It unpacks and
     * parses the content, checks the app id and package name, and installs FileConfig.
     * checkPackageName then answers result before this method returns. No server refresh follows
     * on this path.
     */
    public void initSdk(String appId, String firstFileData, boolean order, QNResultCallback result) {
        if (result == null) {
            LogUtils.e(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.e(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(firstFileData)) {
            LogUtils.e(TAG, "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        resultCallback = result;
        // Removes line breaks and trims the text before unpacking, the same clean-up the
        // file-based path uses.
        String content = YLPacker.unpack(firstFileData.replaceAll("\\n", "").trim());
        LogUtils.e(TAG, "decodeFileData：" + content);
        FileData fileData = FileDataParser.parse(content);
        if (fileData == null) {
            LogUtils.e(TAG, "decodeFileData--解析出来的数据异常：" + content);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            LogUtils.e(TAG, "decodeFileData--APPID异常：" + fileData.getAppId());
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            LogUtils.e(TAG, "decodeFileData--包名异常：");
            result.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // With FileConfig installed, checkPackageName compares the app id and package name and
        // sets sdkInitialized.
        FileConfig.setFileData(fileData);
        checkPackageName(result);
        registerBluetoothReceivers();
    }

    /**
     * Asks BleScanService to start a scan once the init flag, a discovery listener and the
     * Bluetooth checks pass. Found devices reach the app through DiscoveryReceiver, so
     * setBleDeviceDiscoveryListener must run first. OK means the scan was requested; start and
     * failure arrive later as listener events.
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.e(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        if (!checkBluetoothAvailable(callback)) {
            LogUtils.e(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }

        // Recomputes the GPS rule from checkBluetoothAvailable, because BleScanService takes it as
        // a flag. The enhanced advertisement starts here when the config enables it.
        boolean notCheckGPS = false;
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null) {
            notCheckGPS = config.isNotCheckGPS();
            if (config.isEnhanceBleBroadcast()) {
                startEnhancedBroadcast(config);
            }
        }
        if (BleUtils.isRunOnAndroid12Mode(appContext)) {
            notCheckGPS = true;
        }
        BleScanService.startScan(appContext, SCAN_ID, notCheckGPS);
        LogUtils.i(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Null stops the current scan and unregisters the receiver. Afterwards startBleDeviceDiscovery
     * refuses to scan, because discoveryReceiver is null. A non-null listener replaces the
     * receiver, and the old one is unregistered first so two receivers never deliver the same
     * events.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        if (listener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                discoveryReceiver = null;
            }
            LogUtils.i(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        if (discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        discoveryListener = listener;
        discoveryReceiver = new DiscoveryReceiver(listener, handler, appContext);
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction("action_device_appear");
        discoveryFilter.addAction("action_start_scan");
        discoveryFilter.addAction("action_stop_scan");
        discoveryFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, discoveryFilter);
        LogUtils.i(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * Null clears and unregisters the ruler receiver. A non-null listener is attached only when no
     * receiver exists; while one exists the new listener is ignored, so pass null first to swap
     * listeners.
     */
    public void setBleRulerListener(QNBleRulerListener listener) {
        if (listener == null) {
            if (rulerReceiver != null) {
                rulerReceiver.setListener(null);
                rulerReceiver.unregister(appContext);
                rulerReceiver = null;
            }
        } else {
            if (rulerReceiver == null) {
                rulerReceiver = new RulerReceiver();
                rulerReceiver.setListener(listener);
                rulerReceiver.register(appContext);
            }
        }
    }

    /**
     * Reports OK on every path and stops any enhanced advertisement. If the connected device has
     * type 120, 121, 123 or 124 and a discovery listener is set, the listener hears onStopScan but
     * discoveryReceiver.stopScan is not called. Otherwise the scan is stopped. A null callback is
     * allowed.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        LogUtils.i(TAG, "进入stopBleDeviceDiscovery");
        lastStatus = CheckStatus.OK;
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        if (qnConfig != null && qnConfig.isEnhanceBleBroadcast()) {
            stopEnhancedBroadcast();
        }
        if (connectedDevice != null && discoveryListener != null
                && (connectedDevice.getDeviceType() == 124
                || connectedDevice.getDeviceType() == 121
                || connectedDevice.getDeviceType() == 120
                || connectedDevice.getDeviceType() == 123
        )) {
            discoveryListener.onStopScan();
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.i(TAG, "是广播秤 return");
            return;
        }
        if (discoveryReceiver != null) {
            discoveryReceiver.stopScan();
            LogUtils.i(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback == null) {
            LogUtils.i(TAG, "stopBleDeviceDiscovery--callback==null");
        } else {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Connects a scale with one user. It checks init, arguments, listeners and Bluetooth, builds a
     * BleUser, and records the device and user in the receivers. It then sets units, picks an
     * algorithm and category, and starts the service that matches the device type. OK means a
     * service was started; connection progress arrives through the connection listener.
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser user, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.i(TAG, "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.e(TAG, "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectDevice--" + lastStatus.getMsg());
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.e(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // A missing user is replaced by a built-in default: height 170, male, born 30 years before
        // now, athlete type 0, no shape or goal, and zero clothes weight, index and secret.
        if (user == null) {
            LogUtils.e(TAG, "connectDevice--qnUser==null,构建默认user");
            QNUser qnUser = new QNUser();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -30);
            user = qnUser.build("123456789", 170, "male", calendar.getTime(),
                    0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            LogUtils.e(TAG, "构建用户:" + user);
        }

        // setDataListener must have run, since scaleDataReceiver and scaleReceiver carry the
        // results of the connection.
        if (scaleDataReceiver == null) {
            LogUtils.e(TAG, "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            LogUtils.e(TAG, "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBluetoothAvailable(callback)) {
            return;
        }
        // A null BleUser from toBleUser is reported as ERROR_USER_GENDER before any state changes.
        BleUser bleUser = user.toBleUser(user, device.isUserScale());
        if (bleUser == null) {
            LogUtils.e("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The device and user are stored and pushed to the receivers before the algorithm and
        // device-type checks below. Those later error returns leave the new device and user in
        // place.
        connectedDevice = device;
        currentUser = user;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (scaleDataReceiver != null) {
            scaleDataReceiver.setDevice(device);
            scaleDataReceiver.setUser(user);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(user);
        }
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        // The weight unit falls back to kg when no QNConfig is set. The height unit maps cm to 1
        // and ft-in to 2; any other value leaves the shared scale config's height unit unchanged.
        int bleUnit = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(bleUnit);
        if (qnConfig != null) {
            if (qnConfig.getHeightUnit() == HEIGHT_UNIT_CM) {
                scaleConfig.setHeightUnit(1);
            } else if (qnConfig.getHeightUnit() == HEIGHT_UNIT_FT_IN) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // The algorithm is chosen in this order. matchAlgorithm uses shape and goal, and -1
        // rejects the call. A result of 0 or 10 falls back to the device default, a valid selfhood
        // overrides that, and a device default of 1 overrides everything. Example: match 10,
        // device default 4 and invalid selfhood give 4. The same inputs with device default 1 give
        // 1 even if selfhood is valid.
        int algorithm = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }

        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }

        if (device.getDefaultAlgorithm() == 1) {
            algorithm = 1;
        }

        LogUtils.d(TAG, "传入的用户信息 " + user);
        LogUtils.d(TAG, "fmf: " + FileConfig.fmf);
        LogUtils.d(TAG, "connectDevice--使用算法:" + algorithm);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        LogUtils.d(TAG, "connectDevice--秤类型:" + device.getDeviceType());
        LogUtils.d(TAG, "connectDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        // The category set here is used only on the broadcast route at the end: 120 or 121 for
        // type 120 without one-to-one, and 124 for one-to-one. Every other route overwrites it
        // with getDecoderDeviceType, so 130 and 100 are replaced before any service reads them.
        if (device.getDeviceType() == 120 && !device.getOneToOne()) {
            if (device.isNoNameBroadcast()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (device.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }

        // Devices that are neither type 120 nor one-to-one use a connection service. The else
        // branch at the end sends the rest to ScaleBroadcastService.
        if (device.getDeviceType() != 120 && !device.getOneToOne()) {
            if (device.getDeviceType() == 140) {
                if (connectionReceiver != null) {
                    // WiFi settings stored earlier by connectDeviceSetWiFi are copied into a
                    // WSPWiFIInfo for the scale.
                    QNWiFiConfig wifiConfig = connectionReceiver.getWifiConfig();
                    if (wifiConfig != null) {
                        QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();
                        WSPWiFIInfo wspWiFiInfo = new WSPWiFIInfo();
                        wspWiFiInfo.setWifiName(wifiConfig.getSsid());
                        wspWiFiInfo.setWifiPassword(wifiConfig.getPwd());
                        wspWiFiInfo.setServerUrl(wifiConfig.getServeUrl());
                        wspWiFiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                        wspWiFiInfo.setEncryptionKey(userScaleConfig.getEncryption());
                        scale.setWspWiFIInfo(wspWiFiInfo);
                    }
                }

                scale.setScaleCategory(device.getDecoderDeviceType());
                scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
                // The WSP algorithm is derived from the athlete type and the chosen algorithm.
                // Eight-electrode devices then force 7 on the user.
                bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
                bleUser.setNeedSyncUserInfo(true);
                bleUser.setVisitorMode(true); // 访客模式
                scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
                if (device.isSupportEightElectrodes()) {
                    scale.setSupportWSPEight(true);
                    bleUser.setAlgorithm(7);
                }
                // Type 140 splits by scale family: VA, old WSP or new WSP. A device that is none
                // of these reports ERROR_DEVICE_TYPE after the device and user were already
                // stored.
                if (device.isVaScale()) {
                    scale.setSupportVisitorResistanceAdjust(true);
                    bleUser.setChangeScaleBodyAge(user.isAdjustBodyAge());
                    scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                    scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                    scale.setVaSupportBuzzer(device.isSupportBuzzer());
                    ScaleVAManagerService.getInstance(appContext).startConnect(appContext, scale,
                            bleUser);
                    LogUtils.i(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
                } else if (device.isOldWspScale()) {
                    scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                    scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                    ScaleWspBleService.start(appContext, scale, bleUser);
                    LogUtils.i(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
                } else if (device.isNewWspScale()) {
                    scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                    scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                    ScaleNewWspService.start(appContext, scale, bleUser);
                    LogUtils.i(TAG, "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
                } else {
                    LogUtils.e(TAG, "connectDevice--连接不支持的设备!");
                    lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else if (device.isDisabledScale()) {
                try {
                    LogUtils.e(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
                } catch (Exception e) {
                    LogUtils.e(TAG, "connectDevice--乐福秤连接服务不存在");
                }
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            } else if (device.getDeviceType() == 160) {
                scale.setScaleCategory(device.getDecoderDeviceType());
                HeightScaleBleService.start(appContext, scale, bleUser);
                LogUtils.i(TAG, "connectDevice--开启身高一体机连接服务");
            } else {
                scale.setScaleCategory(device.getDecoderDeviceType());
                if (device.getDecoderDeviceType() == 127) {
                    // 改用8电极算法
                    scale.setAlgorithm(7);
                    bleUser.setAlgorithm(7);
                }
                ScaleBleService.start(appContext, scale, bleUser);
                LogUtils.i(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
            }
        } else {
            // Broadcast route. It recomputes the GPS flag as startBleDeviceDiscovery does and may
            // start the enhanced advertisement. It then sets the shared QNConfig duration to 0
            // before starting ScaleBroadcastService, and that duration stays in the config
            // afterwards.
            boolean notCheckGPS = false;
            QNConfig config = ConfigManager.getInstance().getConfig();
            if (config != null) {
                notCheckGPS = config.isNotCheckGPS();
                if (config.isEnhanceBleBroadcast()) {
                    startEnhancedBroadcast(config);
                }
                config.setDuration(0);
            }
            if (BleUtils.isRunOnAndroid12Mode(appContext)) {
                notCheckGPS = true;
            }
            ScaleBroadcastService.start(appContext, scale, bleUser, notCheckGPS);
            LogUtils.i(TAG, "connectDevice--开启蓝牙广播秤连接服务");
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.i(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Connects a type 140 scale from a QNWspConfig. The config can register, switch to or visit as
     * a user, send WiFi settings and OTA data, and delete user slots. Most checks run before any
     * state changes. The device and user are then stored, the scale and BleUser built, and the old
     * or new WSP service started. A device that is neither old nor new WSP gets ERROR_DEVICE_TYPE.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.e(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            LogUtils.e(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A wrong device type is reported without touching lastStatus, as are the config errors
        // below that use local status values.
        if (device.getDeviceType() != 140) {
            CheckStatus errorDeviceType = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(errorDeviceType.getCode(), errorDeviceType.getMsg());
            LogUtils.e(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + errorDeviceType.getMsg());
            return;
        }
        // Outside visitor mode, isChange and isRegist cannot both be true.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            LogUtils.e(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
            return;
        }

        if (scaleDataReceiver == null) {
            LogUtils.e(TAG, "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            LogUtils.e(TAG, "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // OTA data requires the OTA listener, because OTA progress reaches the app through
        // otaReceiver.
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (otaConfig != null) {
            if (otaReceiver == null) {
                LogUtils.e(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        if (!checkBluetoothAvailable(callback)) {
            return;
        }
        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        // With no user, the scale is connected without one. The BleUser gets index and key -1, a
        // birthday of now, no visitor mode and no user sync. A QNUser is built from it for the
        // receivers.
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.initFromBleUser(bleUser);
            LogUtils.i(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        if (bleUser == null) {
            LogUtils.e("QNUser", "connectWspDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // These flags decide what the scale shows and measures. Fat measurement and the indicator
        // come from the QNUser; hidden weight, heart rate and the transfer mode come from the
        // config.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        bleUser.setHideIndicator(!qnUser.isIndicateDis());
        bleUser.setHideWeight(config.isHideWeight());
        bleUser.setCloseHeartRate(config.isCloseHeartRate());
        bleUser.setBleTransfer(config.isBleTransfer());
        // Bow scales need both coordinates or neither. When both are set and LocationUtils accepts
        // their format, they are rewritten in the caller's config by LocationUtils.format. A bad
        // format rejects the call, and a missing coordinate only logs.
        if (device.isSupportBow()) {
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                if (LocationUtils.isValidFormat(longitude) && LocationUtils.isValidFormat(latitude)) {
                    config.setLongitude(LocationUtils.format(longitude));
                    config.setLatitude(LocationUtils.format(latitude));
                } else {
                    LogUtils.e(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else {
                LogUtils.i(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }

        // From here the device and user are stored. The secret, index and WiFi checks below can
        // still return an error after this point.
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (scaleDataReceiver != null) {
            scaleDataReceiver.setDevice(device);
            scaleDataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }
        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }

        // Only the weight unit is pushed here; the height unit in the shared scale config keeps
        // its previous value.
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int bleUnit = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(bleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // Same algorithm order as connectDevice: match, default for 0 or 10, selfhood, then a
        // device default of 1.
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (device.getDefaultAlgorithm() == 1) {
            algorithm = 1;
        }
        LogUtils.d(TAG, "selfhood:" + qnUser.getSelfhood() + " fmf: " + FileConfig.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setLongitude(config.getLongitude());
        scale.setLatitude(config.getLatitude());
        scale.setReadSN(config.isReadSN());
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        // OTA data and version go to the scale only when the config carries an OTA config. The
        // listener check above makes sure otaReceiver exists.
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        LogUtils.d(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());
        LogUtils.d(TAG, "connectWspDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());
        bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        LogUtils.d(TAG, "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        // Explicit delete slots become VisitUser entries in the shared WspUserDeleteConfig. An
        // empty list leaves any earlier delete list in that singleton unchanged.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUserList = new ArrayList<>();
            for (int index : config.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                visitUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUserList);
        }

        // User role rules. Visitor mode syncs user info. Registration sets index -1 and needs a
        // secret from 1 to 9999. Otherwise, unless toBleUser already chose visitor mode, the index
        // must be 1 to 8, and isChange asks for a user-info sync. Example: index 9 fails with
        // ERROR_WSP_USER_INDEX, and secret 0 fails with ERROR_WSP_USER_SECRET.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (config.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (config.getCurUser().getSecret() < 1 ||
                            config.getCurUser().getSecret() > 9999) {
                        LogUtils.e(TAG, "connectWspDevice--传入的用户secret错误：" +
                                config.getCurUser().getSecret());
                        CheckStatus secretError = CheckStatus.ERROR_WSP_USER_SECRET;
                        callback.onResult(secretError.getCode(), secretError.getMsg());
                        return;
                    }
                } else {
                    if (!bleUser.isVisitorMode()) {
                        if (config.getCurUser().getIndex() < 1 ||
                                config.getCurUser().getIndex() > 8) {
                            LogUtils.e(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" +
                                    config.getCurUser().getIndex());
                            CheckStatus indexError = CheckStatus.ERROR_WSP_USER_INDEX;
                            callback.onResult(indexError.getCode(), indexError.getMsg());
                            return;
                        }
                        if (config.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        // WiFi settings need an SSID, a server URL, an OTA URL and a 16-character encryption key.
        // An empty serveUrl is filled from dataUrl, which changes the caller's WiFi config object.
        // Example: an empty serveUrl with dataUrl set passes, and both empty fail.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.e(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.e(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.i(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.e(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.e(TAG, "connectWspDevice-encryption 为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            } else if (config.getEncryption().length() != 16) {
                LogUtils.e(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            // The field is overwritten, so it holds the latest WiFi info sent by either WSP
            // connect method.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            LogUtils.d(TAG, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Without a WiFi config the scale gets null WiFi info, so it connects without network
            // settings.
            scale.setWspWiFIInfo(null);
            LogUtils.d(TAG, "connectWspDevice-配网信息为空");
        }
        // Service choice by scale family; only the old and new WSP services are reachable from
        // this method.
        if (device.isOldWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(appContext, scale, bleUser);
            LogUtils.i(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        } else if (device.isNewWspScale()) {
            scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(appContext, scale, bleUser);
            LogUtils.i(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        } else {
            LogUtils.e(TAG, "connectWspDevice--连接不支持的设备!");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.i(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Variant of connectWspDevice for user-managed type 140 scales. It adds VA scales, buzzer,
     * baby-carrying and area settings, and a registered-user list from which the slots to delete
     * are derived. Secret and index errors use the user-scale status codes. The WiFi check needs
     * serveUrl itself, with no dataUrl fallback.
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.e(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            LogUtils.e(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device.getDeviceType() != 140) {
            CheckStatus errorDeviceType = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(errorDeviceType.getCode(), errorDeviceType.getMsg());
            LogUtils.e(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + errorDeviceType.getMsg());
            return;
        }
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            LogUtils.e(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
            return;
        }
        if (scaleDataReceiver == null) {
            LogUtils.e(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            LogUtils.e(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (otaConfig != null) {
            if (otaReceiver == null) {
                LogUtils.e(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        if (!checkBluetoothAvailable(callback)) {
            return;
        }
        // A missing user is handled as in connectWspDevice: a BleUser with index and key -1 and a
        // QNUser built from it.
        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.initFromBleUser(bleUser);
            LogUtils.i(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }
        if (bleUser == null) {
            LogUtils.e("QNUser", "connectUserScaleDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        connectedDevice = device;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (scaleDataReceiver != null) {
            scaleDataReceiver.setDevice(device);
            scaleDataReceiver.setUser(qnUser);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(device);
            scaleReceiver.setUser(qnUser);
        }

        if (otaReceiver != null) {
            otaReceiver.setDevice(device);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int bleUnit = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(bleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // Same algorithm order as connectDevice: match, default for 0 or 10, selfhood, then a
        // device default of 1.
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (device.getDefaultAlgorithm() == 1) {
            algorithm = 1;
        }
        LogUtils.d(TAG, "传入的用户信息 " + qnUser);
        LogUtils.d(TAG, "fmf: " + FileConfig.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff()); // 是否延时关机  true延时关机
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        LogUtils.d(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        LogUtils.d(TAG, "connectUserScaleDevice--DecoderDeviceType:" + device.getDecoderDeviceType());
        scale.setScaleCategory(device.getDecoderDeviceType());
        bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        LogUtils.d(TAG, "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // A registered-user list becomes its complement over slots 1 to 8. Example: registered
        // indexes 2 and 5 give delete slots 1, 3, 4, 6, 7 and 8. A non-empty getDeleteUsers list
        // below replaces this result in WspUserDeleteConfig.
        if (config.getUserlist() != null) {
            List<Integer> indexList = new ArrayList<>();
            for (QNUser registeredUser: config.getUserlist()) {
                indexList.add(registeredUser.getIndex());
                LogUtils.d(TAG, "传入当前已注册用户坑位" + registeredUser.getIndex());
            }
            List<Integer> deleteUsers = new ArrayList<>();
            List<Integer> allIndexList = Arrays.asList(1,2,3,4,5,6,7,8);
            for (int index : allIndexList) {
                if (!indexList.contains(index)) {
                    deleteUsers.add(index);
                }
            }
            List<VisitUser> visitUserList = new ArrayList<>();
            for (int index : deleteUsers) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                visitUserList.add(user);
                LogUtils.d(TAG, "传入当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUserList);
        }

        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUserList = new ArrayList<>();
            for (int index : config.getDeleteUsers()) {
                VisitUser user = new VisitUser();
                user.setUserIndex(index);
                visitUserList.add(user);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUserList);
        }

        // Same role rules as connectWspDevice, reported with ERROR_USER_SECRET and
        // ERROR_USER_INDEX instead of the WSP codes.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else {
                if (config.isRegist()) {
                    bleUser.setUserIndex(-1);
                    if (config.getCurUser().getSecret() < 1 ||
                            config.getCurUser().getSecret() > 9999) {
                        LogUtils.e(TAG, "connectUserScaleDevice--传入的用户secret错误：" +
                                config.getCurUser().getSecret());
                        CheckStatus secretError = CheckStatus.ERROR_USER_SECRET;
                        callback.onResult(secretError.getCode(), secretError.getMsg());
                        return;
                    }
                } else {
                    if (!bleUser.isVisitorMode()) {
                        if (config.getCurUser().getIndex() < 1 ||
                                config.getCurUser().getIndex() > 8) {
                            LogUtils.e(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" +
                                    config.getCurUser().getIndex());
                            CheckStatus indexError = CheckStatus.ERROR_USER_INDEX;
                            callback.onResult(indexError.getCode(), indexError.getMsg());
                            return;
                        }
                        if (config.isChange()) {
                            bleUser.setNeedSyncUserInfo(true);
                        }
                    }
                }
            }
        }

        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.e(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                LogUtils.e(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.e(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.e(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            } else if (config.getEncryption().length() != 16) {
                LogUtils.e(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus illegalArgument = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(illegalArgument.getCode(), illegalArgument.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());
            LogUtils.d(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            LogUtils.i(TAG, "connectUserScaleDevice-配网信息为空");
        }

        // Resistance encryption follows the device's own capability flag.
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

        // Buzzer mode DEFAULT sends nothing. CLOSE maps to DISABLE and OPEN to ENABLE; any other
        // mode leaves NO_SET. Only devices that report buzzer support get a VaScaleConfig here.
        if (device.isSupportBuzzer()) {
            LogUtils.i(TAG, "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                Buzzer buzzerSetting = Buzzer.NO_SET;
                if (config.getBuzzerMode() == QNBuzzerMode.CLOSE) {
                    buzzerSetting = Buzzer.DISABLE;
                } else if (config.getBuzzerMode() == QNBuzzerMode.OPEN) {
                    buzzerSetting = Buzzer.ENABLE;
                }
                vaScaleConfig.setBuzzerSetting(buzzerSetting);
                bleUser.setVaScaleConfig(vaScaleConfig);
            }
        }

        // VA scales get a VaCustomConfig, a fat grade of 1 for the Asia area code or 2 for any
        // other, and visitor resistance adjustment, then start through ScaleVAManagerService.
        // Other devices get a WspCustomConfig and the old or new WSP service.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaCustomConfig);

            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }
            bleUser.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(appContext).startConnect(appContext, scale, bleUser);
            LogUtils.i(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(appContext, scale, bleUser);
                LogUtils.i(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(appContext, scale, bleUser);
                LogUtils.i(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                LogUtils.e(TAG, "connectUserScaleDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.i(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Disconnects by the device's MAC once the init and null checks pass. The stopping and the
     * delayed OK happen in disconnectByMac.
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            LogUtils.e(TAG, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectByMac(device.getMac(), callback);
    }

    /**
     * MAC overload. A null or empty MAC gives ERROR_ILLEGAL_ARGUMENT.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, callback);
    }

    /**
     * Sets the connection listener on the existing connectionReceiver and passes it the current
     * connectedDevice. Without BLE support or a completed init it only logs.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            LogUtils.e(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            LogUtils.e(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (listener == null) {
            LogUtils.e(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        LogUtils.i(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        // connectionReceiver exists only after initSdk or setBleStateListener, and a null listener
        // returns above. A listener can therefore be replaced but never cleared here.
        if (connectionReceiver != null) {
            connectionReceiver.setListener(listener);
            connectionReceiver.setDevice(connectedDevice);
        }
    }

    /**
     * Reports Unsupported or Unauthiorized at once to a non-null listener when BLE is missing or
     * permission is denied. Null unregisters the adapter-state receiver from the application
     * context. Otherwise the receivers are registered if needed and the listener attached;
     * registering also creates connectionReceiver when it is absent.
     */
    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            LogUtils.e(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(appContext)) {
            LogUtils.e(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }
        if (listener == null) {
            LogUtils.e(TAG, "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                appContext.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        if (bluetoothStateReceiver == null) {
            registerBluetoothReceivers();
        }
        bluetoothStateReceiver.setListener(listener);
    }

    /**
     * Rebuilds both scale receivers. The old ones are unregistered first, so null stops both data
     * and event delivery. New receivers start with the current connectedDevice and currentUser,
     * which may be null before any connect; the connect methods update them later.
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            LogUtils.e(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (scaleDataReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleDataReceiver);
            scaleDataReceiver = null;
        }
        if (scaleReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleReceiver);
            scaleReceiver = null;
        }
        if (listener == null) {
            LogUtils.i(TAG, "setDataListener--listener==null");
            return;
        }
        LogUtils.i(TAG, "setDataListener--设置蓝牙数据监听");
        scaleDataReceiver = new ScaleDataReceiver(connectedDevice, currentUser, listener);
        registerDataReceivers();
        LogUtils.i(TAG, "setDataListener--设置秤事件监听");
        scaleReceiver = new ScaleEventReceiver(connectedDevice, currentUser, listener);
        registerScaleReceivers();
    }

    /**
     * A non-null listener gets a new KitchenDataReceiver for food-scale data, connection state and
     * errors. connectBleKitchenDevice requires this receiver.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            LogUtils.e(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.i(TAG, "setKitchenDataListener--listener==null");
            if (kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(kitchenReceiver);
                kitchenReceiver = null;
            }
            return;
        }
        LogUtils.i(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        kitchenReceiver = new KitchenDataReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(kitchenReceiver, intentFilter);
    }

    /**
     * OTA events reach the app through otaReceiver. The WSP connect methods require it when their
     * config carries OTA data.
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            LogUtils.e(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.i(TAG, "setQNBleOTAListener--listener==null");
            if (otaReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(otaReceiver);
                otaReceiver = null;
            }
            return;
        }
        LogUtils.i(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        otaReceiver = new OTAEventReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("action_ota_start");
        intentFilter.addAction("action_ota_upgrading");
        intentFilter.addAction("action_ota_completed");
        intentFilter.addAction("action_ota_failed");
        intentFilter.addAction("action_ota_progress");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(otaReceiver, intentFilter);
    }

    /**
     * Falls back to a fresh QNConfig when none is installed. That fallback is not stored, so
     * changes made to it do not reach ConfigManager.
     */
    public QNConfig getConfig() {
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        if (qnConfig == null) {
            qnConfig = new QNConfig();
        }
        return qnConfig;
    }

    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int targetUnitEnum) {
        int unit = UnitConverter.toBleUnit(targetUnitEnum);
        return WeightUtils.convertToString(weight, unit);
    }

    /**
     * Maps the QNUnit value to a BLE unit and returns the weight converted by WeightUtils.
     */
    public double convertWeight(double weight, int targetUnitEnum) {
        int unit = UnitConverter.toBleUnit(targetUnitEnum);
        return WeightUtils.convert(weight, unit);
    }


    /**
     * The shorter overloads fill in athlete type 0, no shape or goal, zero clothes weight, index
     * and secret, and no indicate config, and all end in the full buildUser.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int wspIndex, int wspSecret, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, wspIndex, wspSecret, null, callback);
    }

    /**
     * Validates each field and reports the first failure, in this order: init, shape, goal,
     * gender, userId, birthday, the age computed from the birthday, athlete type 0 or 1, the
     * shape-goal pairing, then non-negative clothes weight, index and secret. Gender must be
     * exactly female or male. Success reports OK and returns the built QNUser; every failure
     * returns null.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int wspIndex, int wspSecret, QNIndicateConfig indicateConfig, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            LogUtils.e(TAG, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            LogUtils.e(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            LogUtils.e(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (gender == null || (!gender.equals("female") && !gender.equals("male"))) {
            LogUtils.e(TAG, "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            LogUtils.e(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (birthday == null) {
            LogUtils.e(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        int calcAge = DateUtils.getAge(birthday);
        if (calcAge < 0) {
            LogUtils.e(TAG, "buildUser--设置birthDay异常;birthDay:" + DateUtils.format(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (athleteType != 0 && athleteType != 1) {
            LogUtils.e(TAG, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        int result = AlgorithmUtils.matchAlgorithm(userShape, userGoal);
        if (result == -1) {
            LogUtils.e(TAG, "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (clothesWeight < 0) {
            LogUtils.e(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (wspIndex < 0) {
            LogUtils.e(TAG, "buildUser--index:" + wspIndex);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (wspSecret < 0) {
            LogUtils.e(TAG, "buildUser--secret:" + wspSecret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNUser qnUser = new QNUser().build(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, wspIndex, wspSecret, indicateConfig);
        CheckStatus okStatus = CheckStatus.OK;
        callback.onResult(okStatus.getCode(), okStatus.getMsg());
        return qnUser;
    }

    /**
     * Builds a QNBleDevice from scan data the app collected itself. A parse failure reports
     * ERROR_ILLEGAL_ARGUMENT. Success returns the device without calling back.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] advertisementData, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "buildDevice--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            LogUtils.e(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (bluetoothDevice == null || advertisementData == null) {
            LogUtils.e(TAG, "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleDevice qnBleDevice = new QNBleDevice().buildFromScan(bluetoothDevice, rssi, advertisementData);
        if (qnBleDevice == null) {
            LogUtils.e(TAG, "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }

    @Deprecated
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        return new QNBleDevice().buildFromModel(modeId, mac);
    }

    /**
     * Parses the scan record and accepts recognised, supported scales of type 120 or 121. Other
     * scale types get ERROR_DEVICE_TYPE, and data that is not recognised gets
     * ERROR_ILLEGAL_ARGUMENT. Unlike buildDevice, success calls back OK.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bleDevice, int rssi,
                                                     @NonNull byte[] scanRecord, @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            LogUtils.e(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(bleDevice, record, rssi, null);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (ScaleBleUtils.isQNScale(scanResult) && ScanUtils.isSupportedScale(scanResult)) {
            if (scaleType == 120
                    || scaleType == 121) {
                QNBleBroadcastDevice device = new QNBleBroadcastDevice();
                device.buildData(appContext, scanResult);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return device;
            } else {
                LogUtils.e(TAG, "buildBroadcastDevice--不是广播秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        } else {
            LogUtils.e(TAG, "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Type 123 builds the kitchen device with false as buildData's second argument, and type 101
     * with true. Any other type gets ERROR_DEVICE_TYPE.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bleDevice, int rssi, @NonNull byte[] advertisementData,
                                                 @NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord scanRecord = ScanRecord.parseFromBytes(advertisementData);
        ScanResult scanResult = new ScanResult(bleDevice, scanRecord, rssi, null);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (ScaleBleUtils.isQNScale(scanResult) && ScanUtils.isSupportedScale(scanResult)) {
            if (scaleType == 123) {
                QNBleKitchenDevice device = new QNBleKitchenDevice();
                device.buildData(scanResult, false);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return device;
            } else if (scaleType == 101) {
                QNBleKitchenDevice device = new QNBleKitchenDevice();
                device.buildData(scanResult, true);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return device;
            } else {
                LogUtils.e(TAG, "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        } else {
            LogUtils.e(TAG, "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Registers a WiFi-capable type 100 device on RegisterWiFiDeviceTask, passing appId, MAC and
     * model id. Type 140 is refused first, with its own log line. A MAC already in registeringMacs
     * answers OK without a second request.
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice bleDevice, @NonNull QNResultCallback callback) {
        if (bleDevice.getDeviceType() == 140) {
            CheckStatus errorDeviceType = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(errorDeviceType.getCode(), errorDeviceType.getMsg());
            LogUtils.e(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + errorDeviceType.getMsg());
            return;
        }
        if (bleDevice.getDeviceType() != 100
                || !bleDevice.isSupportWifi()) {
            CheckStatus errorDeviceType = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(errorDeviceType.getCode(), errorDeviceType.getMsg());
            LogUtils.e(TAG, "registerWiFiBleDevice--设备异常，非双模秤：" + errorDeviceType.getMsg());
            return;
        }
        if (registeringMacs.size() > 0 && registeringMacs.contains(bleDevice.getMac())) {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        try {
            RegisterWiFiDeviceTask registerWiFiDevice = new RegisterWiFiDeviceTask(this, callback,
                    registeringMacs);
            registerWiFiDevice.execute(appId, bleDevice.getMac(), bleDevice.getModeId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "registerWiFiBleDevice--注册请求异常：" + e);
            lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Stores the WiFi settings for the connection, then hands off to connectDevice, which sends
     * them for type 140 devices. For type 140, checkServerVail returning true rejects the call.
     * Every device must support WiFi and pass the password and SSID checks.
     */
    public void connectDeviceSetWiFi(QNBleDevice bleDevice, QNUser qnUser,
                                     QNWiFiConfig connectConfig, QNResultCallback callback) {
        if (bleDevice.getDeviceType() == 140 && connectConfig.checkServerVail()) {
            CheckStatus errorWifiParams = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(errorWifiParams.getCode(), errorWifiParams.getMsg());
            LogUtils.e(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + connectConfig.getServeUrl());
            return;
        }

        if (!bleDevice.isSupportWifi()) {
            CheckStatus errorDeviceType = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(errorDeviceType.getCode(), errorDeviceType.getMsg());
            LogUtils.e(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + errorDeviceType.getMsg());
            return;
        }
        if (!connectConfig.checkPWDVail() || !connectConfig.checkSSIDVail()) {
            CheckStatus errorPwd = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(errorPwd.getCode(), errorPwd.getMsg());
            LogUtils.e(TAG, "connectDeviceSetWiFi--参数错误：" + errorPwd.getMsg());
            return;
        }

        // The config is stored in connectionReceiver before connecting, because connectDevice
        // reads it from there for type 140. connectionReceiver exists only after initSdk or
        // setBleStateListener; without it connectDevice reports that the SDK is not initialised.
        if (connectionReceiver != null) {
            connectionReceiver.setWifiConfig(connectConfig);
        }
        connectDevice(bleDevice, qnUser, callback);
    }

    /**
     * Wraps the listener in a lambda registered with QNExternalLogManager. Passing null installs a
     * wrapper that drops log lines, rather than removing the wrapper.
     */
    public void setLogListener(final QNLogListener listener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(s -> {
            if (listener != null) {
                listener.onLog(s);
            }
        });
    }

    /**
     * Prepares a QNBleProtocolHandler with the same checks and algorithm choice as connectDevice,
     * except that a device default of 1 is not forced, and starts no service. It stores the device
     * and user as connectedDevice and currentUser and in the two scale receivers, but not in
     * connectionReceiver. The category is the decoder device type.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice bleDevice, QNUser user,
                                                     QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        LogUtils.i(TAG, "buildProtocolHandler---------------");
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            LogUtils.e(TAG, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (user == null) {
            LogUtils.e(TAG, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (delegate == null) {
            LogUtils.e(TAG, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleDataReceiver == null) {
            LogUtils.e(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleReceiver == null) {
            LogUtils.e(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        BleUser bleUser = user.toBleUser(user, bleDevice.isUserScale());
        if (bleUser == null) {
            LogUtils.e(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        connectedDevice = bleDevice;
        currentUser = user;

        if (scaleDataReceiver != null) {
            scaleDataReceiver.setDevice(bleDevice);
            scaleDataReceiver.setUser(user);
        }
        if (scaleReceiver != null) {
            scaleReceiver.setDevice(bleDevice);
            scaleReceiver.setUser(user);
        }
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        int bleUnit = UnitConverter.toBleUnit(qnConfig == null ? WEIGHT_UNIT_KG : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(bleUnit);
        if (qnConfig != null) {
            if (qnConfig.getHeightUnit() == HEIGHT_UNIT_CM) {
                scaleConfig.setHeightUnit(1);
            } else if (qnConfig.getHeightUnit() == HEIGHT_UNIT_FT_IN) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale scale = new BleScale();
        int algorithm = AlgorithmUtils.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = bleDevice.getDefaultAlgorithm();
        }
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(bleDevice.getMac());
        scale.setScaleCategory(bleDevice.getDecoderDeviceType());
        scale.setModelId(bleDevice.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, bleUser, bleDevice, delegate, appContext);
    }

    /**
     * Stores a notification title and content. Before init it reports whatever lastStatus holds
     * rather than a fixed code.
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        notifyTitle = title;
        notifyContent = content;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Estimates body data from weight alone when FileConfig allows it. If the BleUser conversion
     * fails, it returns null without any report. The area code picks the second athlete type: 8
     * for Asia, 1 otherwise.
     */
    public QNScaleData physiqueCalculation(QNUser user, int qnAreaType, double weight, Date time) {
        if (!FileConfig.isSupportPhysique()) {
            LogUtils.e(TAG, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = user.toBleUser(user, false);
        if (bleUser == null) {
            return null;
        }
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(time);
        int secAthleteType = qnAreaType == QNAreaType.AreaTypeAsia.getCode() ? 8 : 1;
        data.initWithSecAthlete(secAthleteType, bleUser.getHeight(), bleUser.calcAge(),
                bleUser.getGender(), bleUser.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }

    /**
     * Rebuilds scale data from raw readings, and accepts them only if they match the packed HMAC
     * record. Weight must be within 0.5, measure time, model id and heart rate must be equal, and
     * the resistances within 0.5. It is refused while resistance encryption is on. Any mismatch,
     * unpack failure or JSON error returns null.
     */
    public QNScaleData generateScaleData(@NonNull QNUser user, String modeId, double weight,
                                         int resistance50, int resistance500, int heartRate,
                                         String encryptHmac, Date measureTime) {
        if (FileConfig.isResistanceEncrypt()) {
            LogUtils.e(TAG, "启用阻抗加密时不能使用此方法!");
            return null;
        } else {
            QNBleDevice bleDevice = null;
            String macAddress = "";
            int category = 0;
            int userScaleFlag = 0;
            QNScaleStoreData storeData = new QNScaleStoreData();
            String decodeStr = YLPacker.unpack(encryptHmac);
            if (decodeStr == null) {
                LogUtils.e(TAG, "hmac 不合法，无法进行解析");
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(decodeStr);
                String hModeID = jsonObject.getString("model_id");
                double hWeight = jsonObject.getDouble("weight");
                Object hMeasureTime = jsonObject.get("measure_time");
                int hResistance_50 = jsonObject.getInt("resistance_50");
                int hResistance_500 = jsonObject.getInt("resistance_500");
                // Heart rate uses optInt, so a missing field counts as 0.
                int hHeartRate = jsonObject.optInt("heart_rate");

                // mac, category and user_scale_flag are optional; when absent, the locals keep
                // their initial values.
                if (jsonObject.has("mac")) {
                    macAddress = jsonObject.getString("mac");
                }
                if (jsonObject.has("category")) {
                    category = jsonObject.getInt("category");
                }
                if (jsonObject.has("user_scale_flag")) {
                    userScaleFlag = QNUtils.getIntMaybeBoolean(jsonObject, "user_scale_flag");
                }

                // Example: weight 70.0 passes against a record of 70.4 and fails against 70.6.
                if (Math.abs(hWeight - weight) > 0.5) {
                    LogUtils.e(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                    return null;
                }
                // 字符串格式按日期比对，否则按秒级时间戳比对
                String secStrTime = hMeasureTime instanceof String
                        ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(measureTime)
                        : String.valueOf(measureTime.getTime() / 1000L);
                // Example: a numeric record time 1234 matches a measureTime of 1234567 ms, since
                // integer division by 1000 gives 1234.
                if (!String.valueOf(hMeasureTime).equalsIgnoreCase(secStrTime)) {
                    LogUtils.e(TAG, "上传时间不一致,measureTime=" + secStrTime + ",hMeaureTime=" +
                            hMeasureTime);
                    return null;
                }

                if (TextUtils.isEmpty(hModeID) || !hModeID.equals(modeId)) {
                    LogUtils.e(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModeID + "modeId： " + modeId);
                    return null;
                }
                if (hHeartRate != heartRate) {
                    LogUtils.e(TAG, "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                    return null;
                }
                // The resistances are ints, so a tolerance of 0.5 means they must be equal.
                if (Math.abs(resistance50 - hResistance_50) > 0.5 || Math.abs(resistance500 - hResistance_500) > 0.5) {
                    LogUtils.e(TAG, "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance_50);
                    LogUtils.e(TAG, "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance_500);
                    return null;
                }

                // The device is rebuilt from the record's model id and MAC; the caller's modeId
                // only has to equal that model id.
                bleDevice = new QNBleDevice().buildFromModel(hModeID, macAddress);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
                return null;
            }

            storeData.setUser(user);
            storeData.setWeight(weight);
            // Inner resistances are derived from the two readings: inner50 = 3·r500 − 1.5·r50 and
            // inner500 = 1.5·r50 − r500, rounded half up. Example: r50 500 and r500 450 give 1350
            // − 750 = 600 and 750 − 450 = 300. With r50 501, inner50 is 598.5, which rounds to
            // 599.
            storeData.setInnerResistance50(new BigDecimal(String.valueOf(3 * resistance500 - 1.5 * resistance50)).setScale(0, RoundingMode.HALF_UP).intValue());
            storeData.setInnerResistance500(new BigDecimal(String.valueOf(1.5 * resistance50 - resistance500)).setScale(0, RoundingMode.HALF_UP).intValue());
            storeData.setHeartRate(heartRate);
            storeData.setCategory(category);
            storeData.setMeasureTime(measureTime);
            storeData.setUserScaleFlag(userScaleFlag);
            storeData.setBleDevice(bleDevice);
            return storeData.generateScaleData();
        }
    }

    /**
     * Returns a QNBLEState ordinal, checked in this order: Unsupported, Unauthiorized, then
     * PoweredOn or PoweredOff from the adapter. Unknown is returned when reading the adapter
     * throws.
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(appContext)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {

        }
        return QNBLEState.Unknown.ordinal();
    }

    /**
     * Connects a kitchen scale through ScaleFoodietManager with category 101, once the kitchen
     * listener is set. The device is stored so disconnectByMac can match its MAC first.
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice bleKitchenDevice,
                                        @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.e(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.e(TAG, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }
        if (bleKitchenDevice == null || TextUtils.isEmpty(bleKitchenDevice.getMac())) {
            LogUtils.e(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenReceiver == null) {
            LogUtils.e(TAG, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBluetoothAvailable(callback)) {
            return;
        }
        kitchenDevice = bleKitchenDevice;
        kitchenReceiver.setDevice(bleKitchenDevice);
        BleScale bleScale = new BleScale();
        bleScale.setMac(bleKitchenDevice.getMac());
        bleScale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(appContext).startConnect(bleScale);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.i(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void setBleKitchenDeviceConfig(QNBleKitchenConfig bleKitchenConfig) {
        // Hands the config to KitchenConfigManager without any check.
        KitchenConfigManager.getInstance().setConfig(bleKitchenConfig);
    }

    /**
     * Reports OK when ScaleWspBleService.reset returns true and ERROR_DEVICE_TYPE otherwise;
     * lastStatus is left alone.
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        if (ScaleWspBleService.reset(appContext)) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Switches the active user on the connected scale through ScaleVAManagerService. The algorithm
     * is chosen as in connectDevice, then converted to the WSP form, with 7 for eight-electrode
     * devices. currentUser and the receivers are updated only after the service accepts the
     * switch.
     */
    public void switchUserScaleUser(QNUser qnUser, QNResultCallback callback) {
        if (connectedDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }
        BleUser bleUser = qnUser.toBleUser(qnUser, connectedDevice.isUserScale());
        if (bleUser == null) {
            LogUtils.e("QNUser", "switchUserScaleUser--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        int algorithm = AlgorithmUtils.matchAlgorithm(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.e(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = connectedDevice.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (connectedDevice.getDefaultAlgorithm() == 1) {
            algorithm = 1;
        }
        LogUtils.d(TAG, "切换到用户 " + qnUser);
        LogUtils.d(TAG, "fmf: " + FileConfig.fmf);
        LogUtils.d(TAG, "switchUserScaleUser--秤类型:" + connectedDevice.getDeviceType());
        LogUtils.d(TAG, "switchUserScaleUser--DecoderDeviceType:" + connectedDevice.getDecoderDeviceType());
        bleUser.setAlgorithm(AlgorithmUtils.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        LogUtils.d(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (connectedDevice.isSupportEightElectrodes()) {
            bleUser.setAlgorithm(7);
        }

        if (ScaleVAManagerService.getInstance(appContext).switchUser(bleUser)) {
            currentUser = qnUser;
            if (scaleDataReceiver != null) {
                scaleDataReceiver.setUser(qnUser);
            }
            if (scaleReceiver != null) {
                scaleReceiver.setUser(qnUser);
            }
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Branches on the decoder type: 128, 129, 134 and 143 go to the VA service, 131 to the old WSP
     * service and 132 to the new one. Any other type, no connected device, or a false result
     * reports ERROR_DEVICE_TYPE.
     */
    public void deleteScaleUsers(List<Integer> userList, QNResultCallback callback) {
        boolean result = false;
        if (connectedDevice != null) {
            switch (connectedDevice.getDecoderDeviceType()) {
                case 128:
                case 129:
                case 134:
                case 143:
                    result = ScaleVAManagerService.getInstance(appContext).deleteUser(userList);
                    break;
                case 131:
                    result = ScaleWspBleService.deleteUser(appContext, userList);
                    break;
                case 132:
                    result = ScaleNewWspService.deleteUser(appContext, userList);
                    break;
            }
        }
        if (result) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Needs both a current user and a connected device. The service for the scale family returns
     * whether it took the command, and false becomes ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback callback) {
        boolean result = false;
        if (currentUser != null && connectedDevice != null) {
            if (connectedDevice.isVaScale()) {
                result = ScaleVAManagerService.getInstance(appContext).identifyWeight(weight);
            } else if (connectedDevice.isOldWspScale()) {
                result = ScaleWspBleService.identifyWeight(appContext, weight);
            } else if (connectedDevice.isNewWspScale()) {
                result = ScaleNewWspService.identifyWeight(appContext, weight);
            }
        }
        if (result) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * VA and old WSP scales take both flags. A normal pregnant scale that is not new WSP uses
     * isOpen alone. New WSP scales end in ERROR_DEVICE_TYPE.
     */
    public void setFatMeasurementSwitch(boolean isOpen, boolean delayMeasure, QNResultCallback callback) {
        boolean result = false;
        if (currentUser != null && connectedDevice != null) {
            if (connectedDevice.isVaScale()) {
                result = ScaleVAManagerService.getInstance(appContext).setFatMeasurementSwitch(isOpen, delayMeasure);
            } else if (connectedDevice.isOldWspScale()) {
                result = ScaleWspBleService.setFatMeasurementSwitch(appContext, isOpen, delayMeasure);
            } else if (!connectedDevice.isNewWspScale() && connectedDevice.isNormalPregnantScale()) {
                result = ScaleBleService.setMeasureFatMode(appContext, isOpen);
            }
        }
        if (result) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Only VA scales are handled here; any other device gets ERROR_DEVICE_TYPE.
     */
    public void setBabyCarryingModelSwitch(boolean isOpen, QNResultCallback callback) {
        boolean result = false;
        if (currentUser != null && connectedDevice != null) {
            if (connectedDevice.isVaScale()) {
                result = ScaleVAManagerService.getInstance(appContext).setBabyCarryingModelSwitch(isOpen);
            }
        }
        if (result) {
            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
        }
    }

    public void setIgnoreAdvertise(boolean isIgnore) {
        BleUtils.setIgnoreAdvertise(isIgnore);
    }

    /**
     * Returns a map with the key update_time_stamp plus one entry per model in FileConfig, mapping
     * internal model to model. When an internal model repeats, the last entry wins.
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback callback) {
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.e(TAG, "readAuthDeviceInfoList 还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        Map<String, String> modelMap = new HashMap<>();
        modelMap.put("update_time_stamp",String.valueOf(
                FileConfig.updateTimeStamp));
        List<FileData.ModelsBean> modelsBeanList = FileConfig.models;
        for (int i = 0; i < modelsBeanList.size(); i++) {
            FileData.ModelsBean model = modelsBeanList.get(i);
            modelMap.put(model.getInternalModel(),model.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return modelMap;
    }

    /**
     * Connects a ruler through TapeBleService with a TapeUser built from the device's MAC, model
     * id and Bluetooth name. setBleRulerListener must have run first. This method has no init
     * check.
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice qRulerDevice, @NonNull QNResultCallback callback) {
        if (rulerReceiver == null) {
            LogUtils.e(TAG, "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        rulerDevice = qRulerDevice;
        rulerReceiver.setDevice(qRulerDevice);
        TapeUser user = new TapeUser();
        user.setUserId("");
        user.setMac(qRulerDevice.getMac());
        user.setInternalModel(qRulerDevice.getModeId());
        user.setBluetoothName(qRulerDevice.getBluetoothName());

        TapeBleService.start(appContext, user);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.i(TAG, "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void disconnectRulerDevice(@NonNull QNBleRulerDevice qRulerDevice, @NonNull QNResultCallback callback) {
        // Goes through the MAC overload of disconnectDevice, so init must have run;
        // disconnectByMac matches rulerDevice by MAC.
        disconnectDevice(qRulerDevice.getMac(), callback);
    }

    /**
     * Counterpart of generateScaleData for encrypted resistances. It checks the readings against
     * the packed record, then builds data from the record's own weight, resistances and heart
     * rate. SHOULD_ENABLE_RES_ENCRYPT means encryption is off, INVALIDATE_HMAC means unpacking or
     * parsing failed, and DATA_VALIDATION_FAILED means a check failed.
     */
    public QNScaleData recalculateScaleData(@NonNull QNUser user, int resistance50,
                                            int resistance500, String encryptHmac, QNResultCallback callback) {
        if (!FileConfig.isResistanceEncrypt()) {
            LogUtils.e(TAG, "未启用阻抗加密时不能使用此方法!");
            CheckStatus status = CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        String macAddress = "";
        int category = 0;
        int userScaleFlag = 0;
        QNScaleStoreData storeData = new QNScaleStoreData();
        String decodeStr = YLPacker.unpack(encryptHmac);
        if (decodeStr == null) {
            LogUtils.e(TAG, "hmac 不合法，无法进行解析");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(decodeStr);
            String hModeID = jsonObject.getString("model_id");
            double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hResistance_50 = jsonObject.getInt("resistance_50");
            int hResistance_500 = jsonObject.getInt("resistance_500");
            int hHeartRate = jsonObject.optInt("heart_rate");

            if (jsonObject.has("mac")) {
                macAddress = jsonObject.getString("mac");
            }
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category");
            }
            if (jsonObject.has("user_scale_flag")) {
                userScaleFlag = QNUtils.getIntMaybeBoolean(jsonObject, "user_scale_flag");
            }
            Date measureTime;

            // A string time is parsed as yyyy-MM-dd HH:mm:ss, and any other value is read as
            // seconds. Example: 1234 becomes a Date of 1234000 ms. A bad string throws
            // ParseException, which the catch below reports as INVALIDATE_HMAC.
            if (hMeasureTime instanceof String) {
                measureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) hMeasureTime);
            } else {
                measureTime = new Date(Long.valueOf(hMeasureTime.toString()) * 1000);
            }

            if (TextUtils.isEmpty(hModeID)) {
                LogUtils.e(TAG, "设备型号为空");
                CheckStatus status = CheckStatus.INVALIDATE_HMAC;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }

            // 校验
            BleScaleData bleScaleData = new BleScaleData();
            // Validation fails if calcCalibrationPublicResistance returns zero for either reading.
            // After that, each decrypted value must lie within 0.5 of the record's resistance.
            if (bleScaleData.calcCalibrationPublicResistance(hWeight, resistance50) == 0
                    || bleScaleData.calcCalibrationPublicResistance(hWeight, resistance500) == 0) {
                LogUtils.e(TAG, "校验失败");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            double calcResistance50 = bleScaleData.calcDecryptPublicResistance(hWeight, resistance50);
            double calcResistance500 = bleScaleData.calcDecryptPublicResistance(hWeight, resistance500);
            if (Math.abs(calcResistance50 - hResistance_50) > 0.5 || Math.abs(calcResistance500 - hResistance_500) > 0.5) {
                LogUtils.e(TAG, "阻抗不一致");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            } else {
                QNBleDevice bleDevice = new QNBleDevice().buildFromModel(hModeID, macAddress);

                storeData.setUser(user);
                // Unlike generateScaleData, this uses the record's weight, resistances and heart
                // rate, not the caller's readings.
                storeData.setWeight(hWeight);
                storeData.setInnerResistance50(hResistance_50);
                storeData.setInnerResistance500(hResistance_500);
                storeData.setHeartRate(hHeartRate);
                storeData.setCategory(category);
                storeData.setMeasureTime(measureTime);
                storeData.setUserScaleFlag(userScaleFlag);
                storeData.setBleDevice(bleDevice);
                CheckStatus status = CheckStatus.OK;
                callback.onResult(status.getCode(), status.getMsg());
                return storeData.generateScaleData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "解析hmac出错");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }

    /**
     * Lazy holder. The first context passed to getInstance creates the instance, and later
     * contexts are not used.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        private static void ensureInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * Runs initFromFile as a WeakAsyncTask. onFinishFetch clears resultCallback, so each initSdk
     * call sets its own callback before starting a new task.
     */
    private static class InitFileTask extends WeakAsyncTask<String, Void, Void, QNBleApi> {

        public InitFileTask(QNBleApi api) {
            super(api);
        }

        @Override
        protected void onPrepare(QNBleApi target) {

        }

        @Override
        protected Void fetchFileInBackground(QNBleApi api, String... strings) {
            String fileId = strings[0];
            // An empty path or a missing callback ends the task without calling anyone back.
            if (TextUtils.isEmpty(fileId) || api.resultCallback == null) {
                LogUtils.e("QNAsyncTask", "doInBackground中数据异常:" + fileId);
                return null;
            }
            api.initFromFile(strings[0], false, api.resultCallback);
            return null;
        }

        @Override
        protected void onFinishFetch(QNBleApi target, Void aVoid) {
            target.resultCallback = null;
        }
    }

    /**
     * Handler bound to the creating thread's looper, holding its context weakly. It runs
     * disconnectByMac's delayed callbacks and is passed to DiscoveryReceiver.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            super();
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Context context = contextRef.get();
        }
    }
}
