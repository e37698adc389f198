/*
 * Checks that fromMap reads UnreadCount whether the map holds a Long (3L) or a String ("4"). It
 * also checks that the other fields come back as they went into toMap, and that a map without the
 * key leaves the count the object already had.
 */
package com.os.goraid.databasemodel;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class LastMessageFirebaseTest {

    @Test
    public void fromMapReadsTheCountAsLongOrStringAndKeepsItWhenMissing() {
        // The map is copied from toMap into a fresh HashMap so its keys can be changed below.
        HashMap<String, Object> map = new HashMap<>(new LastMessageFirebase("1", "Misty", "m.png", "2", "Brock", "b.png", "hi", "1500000000000", "text", 0).toMap());
        map.put("UnreadCount", 3L);
        LastMessageFirebase read = new LastMessageFirebase();
        read.fromMap(map);
        assertEquals(3, read.getUnreadCount());
        assertEquals("1|Misty|2|Brock|hi|1500000000000", read.getSender_id() + "|" + read.getSender_Name() + "|" + read.getReciver_Id()
                + "|" + read.getReciver_Name() + "|" + read.getMessage() + "|" + read.getTimestamp());
        map.put("UnreadCount", "4");
        read.fromMap(map);
        assertEquals(4, read.getUnreadCount());
        map.remove("UnreadCount");
        // The same object is reused, so the 4 read just before survives a map that lacks the key.
        read.fromMap(map);
        assertEquals(4, read.getUnreadCount());
    }
}
