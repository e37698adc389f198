/*
 * Checks that sorting Message objects puts the newest first, comparing timestamp strings by
 * numeric value.
 */
package com.os.goraid.tempmodel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class MessageTest {

    @Test
    public void sortsNewestFirstByNumericTimestamp() {
        // As text, "999" sorts above both 13-digit values; compared as numbers it is the oldest,
        // so "a" must come last.
        ArrayList<Message> messages = new ArrayList<>(Arrays.asList(new Message("a", "", "A", "", "999", 0),
                new Message("c", "", "C", "", "1500000002000", 0), new Message("b", "", "B", "", "1500000000000", 0)));
        Collections.sort(messages);
        assertEquals("c", messages.get(0).getId());
        assertEquals("b", messages.get(1).getId());
        assertEquals("a", messages.get(2).getId());
    }
}
