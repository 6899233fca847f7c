package com.jq.arenglish;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        StubServer.start();
        assertEquals("com.jq.arenglish", RuntimeEnvironment.getApplication().getPackageName());
        StubServer.stop();
    }
}
