package com.renvotia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renvotia.plate.PlatePlugin;
import com.renvotia.plugin.RenvotiaPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsLaunchPageAndRegistersBothPlugins() {
        PageBridge page = new PageBridge();
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.pluginManager.getPlugin("RenvotiaPlugin") instanceof RenvotiaPlugin);
        assertTrue(page.pluginManager.getPlugin("PlatePlugin") instanceof PlatePlugin);
        assertTrue(page.exec("RenvotiaPlugin", "share", "[\"\",\"t\",\"i\",\"u\"]")
                .contains("Expected one non-empty string argument."));
    }
}
