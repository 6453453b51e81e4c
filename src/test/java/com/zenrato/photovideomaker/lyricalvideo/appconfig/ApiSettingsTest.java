package com.zenrato.photovideomaker.lyricalvideo.appconfig;

import static org.junit.Assert.assertEquals;

import com.zenrato.photovideomaker.lyricalvideo.ads.UrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiSettingsTest {

    @Before
    @After
    public void clearProperty() {
        System.clearProperty("api.base.url");
    }

    @Test
    public void baseUrlFollowsTheSettingElseTheBuiltAddress() {
        assertEquals(UrlBuilder.getInstance().buildUrl(), ApiSettings.getInstance().getBaseUrl());
        System.setProperty("api.base.url", "http://127.0.0.1:8123/");
        assertEquals("http://127.0.0.1:8123/", ApiSettings.getInstance().getBaseUrl());
    }

    @Test
    public void configQueryPiecesComeFromTheApp() {
        assertEquals("com.zenrato.photovideomaker.lyricalvideo", AppInfo.getInstance().getPackageName2());
        assertEquals("appsdata/zenraTo/initialDataV4.0", ServerConfig.getInstance().getDataPath());
    }
}
