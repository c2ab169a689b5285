/*
 * Checks start-up: init reports the package name to the report endpoint and keeps the screen on,
 * and remoteConfig passes the server's JSON to the script unchanged under its cid.
 */
package com.seldalia.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    @Test
    public void initReportsStartAndRepliesReachScript() throws Exception {
        assertTrue(request("/api/report").getBody().readUtf8().contains("packageName=com.seldalia.cocossdk"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        answers.put("/api/remote_config", "{\"code\":0,\"data\":{\"k\":\"v\"}}");
        CocosManager.remoteConfig("c1");
        assertEquals("{\"code\":0,\"data\":{\"k\":\"v\"}}", reply("c1").toString());
    }
}
