/*
 * Gives each test an SDK instance of its own. freshApi uses reflection to clear the QNBleApi
 * singleton holder and the LocalBroadcastManager singleton. It also resets the static init flags
 * and restores BLE support and permissions. initialisedApi builds on that: it runs the real
 * initSdk with a path that fails, waits for the refusal, then fills FileConfig from MODELS and
 * marks the SDK initialised. Results collects status codes and can wait for one that arrives from
 * another thread.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qn.device.listener.QNResultCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdk.internal.core.util.FileConfig;
import sdk.internal.core.util.FileDataParser;

/**
 * A fresh SDK for each test, and one initialised behind the licence check: the test marks the
 * SDK initialised and fills FileConfig itself, as no valid config file exists.
 */
final class TestSupport {
    /** Models the tests authorise: id, device type, decoder, default algorithm, features. */
    static final String MODELS = "[{internalModel:'0001',model:'S1',deviceType:100,decoderType:100,defaultAlgorithm:2,features:['fatSwitch']},"
            + "{internalModel:'0002',model:'W1',deviceType:100,decoderType:100,features:['wifi']},"
            + "{internalModel:'0003',model:'B1',deviceType:120,decoderType:120},"
            + "{internalModel:'0004',model:'K1',deviceType:123},"
            + "{internalModel:'0005',model:'H1',deviceType:160,decoderType:160},"
            + "{internalModel:'0006',model:'E8',deviceType:100,decoderType:127},"
            + "{internalModel:'0007',model:'WSP',deviceType:140,decoderType:132,features:['wifi','identifyWeight']},"
            + "{internalModel:'0008',model:'OWSP',deviceType:140,decoderType:131,features:['wifi','bow','readSN']},"
            + "{internalModel:'0009',model:'VA',deviceType:140,decoderType:128,features:['buzzer','babyCarrying']},"
            + "{internalModel:'0010',model:'KB',deviceType:101},"
            + "{internalModel:'0011',model:'R1',deviceType:170},"
            + "{internalModel:'0012',model:'O1',deviceType:120,decoderType:120,features:['oneToOne']},"
            + "{internalModel:'0013',model:'N1',deviceType:120,decoderType:120,features:['noNameBroadcast']}]";

    private TestSupport() {
    }

    static QNBleApi freshApi() throws Exception {
        // With the holder's field null, getInstance builds a new QNBleApi. The broadcast manager
        // is cleared as well, so receivers registered by an earlier test don't stay attached.
        reset(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        reset(LocalBroadcastManager.class, "mInstance");
        // These statics live outside the instance, so clearing the singleton does not reset them.
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = com.qn.device.constant.CheckStatus.ERROR_NOT_INIT_SDK;
        Application app = RuntimeEnvironment.getApplication();
        // Tests such as DiscoveryTest turn BLE off or deny location, so the feature and
        // permissions are set back every time.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return QNBleApi.getInstance(app);
    }

    static QNBleApi initialisedApi(String fileFlags) throws Exception {
        QNBleApi api = freshApi();
        // As an app would, initSdk comes first (and registers the receivers); no file passes it.
        Results refusal = new Results();
        api.initSdk("test-app", "/no-config-file", refusal);
        // Waiting means the background file check has reported before FileConfig is filled in
        // below.
        refusal.await();
        // fileFlags is inserted after the models array inside the JSON object, so it must be empty
        // or start with a comma, for example ",key:1".
        FileConfig.setFileData(FileDataParser.parse("{appId:'test-app',updateTimeStamp:1700000000,models:" + MODELS + fileFlags + "}"));
        QNBleApi.sdkInitialized = true;
        return api;
    }

    static void idle() {
        // Runs the main-looper tasks that are already due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pack(String text) {
        // Produces the Base64 form that initSdk accepts, using the platform's default charset.
        return Base64.getEncoder().encodeToString(text.getBytes());
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target works only because both fields are static.
        field.set(null, null);
    }

    /** Collects results; results from a background task are waited for. */
    static class Results implements QNResultCallback {
        final List<Integer> codes = new ArrayList<>();

        /**
         * notifyAll wakes an await() blocked on this object when the code comes from a background
         * thread.
         */
        @Override
        public synchronized void onResult(int code, String msg) {
            codes.add(code);
            notifyAll();
        }

        synchronized int await() throws InterruptedException {
            // Returns as soon as any code is present, or after 5 seconds. wait(100) rechecks every
            // 100 ms even without a notify. The idle afterwards runs main-thread work posted with
            // the result.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (codes.isEmpty() && System.nanoTime() < end) {
                wait(100);
            }
            idle();
            return last();
        }

        synchronized int last() {
            // An empty list gives Integer.MIN_VALUE instead of throwing, so a missing result fails
            // as a mismatched code.
            return codes.isEmpty() ? Integer.MIN_VALUE : codes.get(codes.size() - 1);
        }
    }
}
