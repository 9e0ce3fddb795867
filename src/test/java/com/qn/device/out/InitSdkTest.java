/*
 * Checks that initSdk refuses bad arguments and bad config content, each with its own CheckStatus
 * code, and leaves QNBleApi.sdkInitialized false. Argument checks report at once, so their code is
 * read with last(). File checks report later, so they go through initWithFile, which writes the
 * content to a temporary file and waits with await(). Each test starts from a fresh SDK instance.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qn.device.constant.CheckStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * initSdk is the licence check: every file here is refused, each with its own status.
 */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private QNBleApi api;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.freshApi();
    }

    /**
     * Each call uses a new Results, because await() returns as soon as any code is present and an
     * older code would end the wait early.
     */
    private int initWithFile(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes());
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk("test-app", file.getAbsolutePath(), results);
        return results.await();
    }

    @Test
    public void refusesMissingArguments() throws Exception {
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk(null, "/x", results);
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), results.last());
        api.initSdk("test-app", (String) null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        api.initSdk("test-app", (java.net.URI) null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        api.initSdk("test-app", new java.net.URI("http://example.invalid/config"), results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        api.initSdk("test-app", "", true, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // With a null callback nothing can be recorded, so the five codes from the calls above
        // stay the only ones.
        api.initSdk("test-app", "/x", null);
        assertEquals(5, results.codes.size());
    }

    @Test
    public void refusesFilesThatAreMissingEmptyOrUnreadable() throws Exception {
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk("test-app", new File(folder.getRoot(), "none").getAbsolutePath(), results);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), results.await());
        // A file holding only a newline gets the same status as a missing file.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initWithFile("\n"));
        // Content that isn't Base64 and Base64 that doesn't decode to JSON both give
        // ERROR_INIT_FILE.
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initWithFile("not packed!"));
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initWithFile(TestSupport.pack("not json")));
        assertFalse(QNBleApi.sdkInitialized);
    }

    @Test
    public void refusesFilesForAnotherAppOrPackage() throws Exception {
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(),
                initWithFile(TestSupport.pack("{appId:'other-app',models:[]}")));
        assertEquals(CheckStatus.ERROR_PACKAGE_NAME.getCode(),
                initWithFile(TestSupport.pack("{appId:'test-app',packageNameArray:'com.other.app',models:[]}")));
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk("test-app", TestSupport.pack("{appId:'other-app'}"), true, results);
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), results.last());
        assertFalse(QNBleApi.sdkInitialized);
    }
}
