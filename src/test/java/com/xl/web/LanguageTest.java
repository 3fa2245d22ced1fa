/*
 * Checks the language calls of JXLSDKMgr: GetDeviceLanguage reads Locale.getDefault, SetLanguage
 * changes the activity's resource locale and the lang parameter of SDK URLs, and LanguageTranslate
 * posts text to the server's /trans and reports the answer as an event.
 */
package com.xl.web;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.*;

/** The device's language, the language the game sets, and the translate service. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Before
    public void start() throws Exception {
        TestApp.launch();
    }

    @Test
    public void deviceLanguageAndTheLanguageTheGameSets() throws Exception {
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // For pt_BR, mode 0 gives language and country joined by a hyphen, 1 only the language
            // and 2 only the country.
            assertEquals("pt-BR", JXLSDKMgr.GetDeviceLanguage(0));
            assertEquals("pt", JXLSDKMgr.GetDeviceLanguage(1));
            assertEquals("BR", JXLSDKMgr.GetDeviceLanguage(2));
        } finally {
            // The JVM-wide default is restored in finally so that the rest of the test keeps the
            // device locale.
            Locale.setDefault(device);
        }

        JXLSDKMgr.SetLanguage("ja");
        assertEquals(Locale.JAPANESE.getLanguage(), TestApp.activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // the SDK's pages and requests now ask for Japanese
        assertTrue(JXLSDKMgr.getMobileRedirUrl("news").contains("&lang=ja&"));

        JXLSDKMgr.SetLanguage("zh-TW");
        // A tag with a region maps to the full locale, so zh-TW becomes zh_TW, while the URL keeps
        // the hyphenated tag.
        assertEquals(Locale.TAIWAN, TestApp.activity.getResources().getConfiguration().getLocales().get(0));
        assertTrue(JXLSDKMgr.getMobileRedirUrl("news").contains("&lang=zh-TW&"));
    }

    @Test
    public void languageTranslateAsksTheServiceAndReportsTheText() throws Exception {
        JXLSDKMgr.LanguageTranslate("Good morning & bye", "ja");
        TestApp.waitForEvent("XLSDK_LANG_TRANS");
        // The server's answer puts the target language in brackets before the text.
        assertTrue(TestApp.events.list.toString(), TestApp.events.list.contains("XLSDK_LANG_TRANS:[ja] Good morning & bye"));
        String asked = TestApp.request("POST /trans");
        assertNotNull(asked);
        assertTrue(asked, asked.contains("appid=1001&"));
        // Spaces become + and & becomes %26, so the content stays a single form field.
        assertTrue(asked, asked.contains("&lang=ja&content=Good+morning+%26+bye"));
    }
}
