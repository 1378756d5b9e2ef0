/*
 * Checks that JsonUtils.getStringListSafe turns a JSON array of strings into a list, in array
 * order. When the key holds a non-array value or is missing, it returns an empty list rather than
 * throwing.
 */
package com.android.inputmethod.latin.updateVersion;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void stringListComesFromJsonArray() throws Exception {
        JSONObject json = new JSONObject("{\"langs\":[\"de\",\"fr\"],\"name\":\"x\"}");
        assertEquals(Arrays.asList("de", "fr"), JsonUtils.getStringListSafe(json, "langs"));
        assertEquals(Collections.emptyList(), JsonUtils.getStringListSafe(json, "name"));
        assertEquals(Collections.emptyList(), JsonUtils.getStringListSafe(json, "none"));
    }
}
