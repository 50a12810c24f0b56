/*
 * Calls I18N getMessages with a list of language codes, a folder and a base file name. The result
 * is a JSON object that maps each code to the text of its messages file: the empty code maps to
 * the base file, and a language with no file maps to an empty string.
 */
package com.sap.mp.cordova.plugins.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class I18NTest {
    @Test
    public void getMessagesReadsTheLanguageFilesAndTheBaseFileAndGivesEmptyForMissingOnes() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        // The arguments are the languages ["de", "", "fr"], the folder "i18n" and the file base
        // name "messages", in that order.
        String result = harness.await(harness.exec("I18N", "getMessages", "[[\"de\",\"\",\"fr\"],\"i18n\",\"messages\"]"));
        assertTrue(result, result.startsWith("S01 "));
        JSONObject messages = new JSONObject(result.split(" ", 3)[2]);
        assertEquals("title=Client\ngreeting=Willkommen\n", messages.getString("de"));
        assertEquals("title=Client\ngreeting=Welcome\n", messages.getString(""));
        assertEquals("", messages.getString("fr"));
    }
}
