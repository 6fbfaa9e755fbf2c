package com.fennoro.mashangwan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyChannelTest {
    // the update's APK name and the push alias rest on the channel id read from the manifest
    @Test
    public void channelNamesMapToTheirIdsAndUnknownOnesToTheHomeChannel() {
        assertEquals(101, MyChannel.GetChannelByName("x360"));
        assertEquals(123, MyChannel.GetChannelByName("hd"));
        assertEquals(200, MyChannel.GetChannelByName("msw"));
        assertEquals(200, MyChannel.GetChannelByName("nowhere"));
    }
}
