/*
 * Checks that jsonToMap turns a JSONObject into plain Java values, compared by map equality.
 * Nested objects become maps, arrays (nested and empty ones included) become lists, and strings,
 * integers and booleans keep their types.
 */
package com.os.goraid.apicalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConvertJsonToMapTest {

    @Test
    public void nestedArraysAndObjectsBecomeListsAndMaps() throws Exception {
        JSONObject json = new JSONObject("{\"user_id\":\"7\",\"count\":2,\"data\":{\"ids\":[1,[2,3],{\"ok\":true}]},\"none\":[]}");
        Map<String, Object> data = new HashMap<>();
        // The inner array [1,[2,3],{"ok":true}] is expected as a list holding an Integer, a list
        // and a map.
        data.put("ids", Arrays.asList(1, Arrays.asList(2, 3), Collections.singletonMap("ok", true)));
        Map<String, Object> expected = new HashMap<>();
        expected.put("user_id", "7");
        expected.put("count", 2);
        expected.put("data", data);
        expected.put("none", Collections.emptyList());
        assertEquals(expected, new ConvertJsonToMap().jsonToMap(json));
    }
}
