/*
 * Builds Anchor objects from AnchorDetail JSON and checks the kind flags derived from its gender
 * and language fields. It also checks that clone gives a copy whose nested detail can change on
 * its own, and that ControlQueue hands pause values back first in, first out.
 */
package com.my.banana.bl.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.AnchorDetail;

import org.junit.Test;

/** The voice rules AnchorManager relies on: avatar kind, independent copies, pause order. */
public class AnchorTest {

    private static Anchor anchor(String json) {
        // Gson's fromJson reads these unquoted keys and single-quoted strings leniently.
        return new Anchor(new Gson().fromJson(json, AnchorDetail.class));
    }

    @Test
    public void kindComesFromGenderAndLanguage() {
        Anchor foreignMan = anchor("{anchor:{id:'a',type:'3',lg:'EN',gender:'男'}}");
        assertTrue(foreignMan.isMan());
        assertTrue(foreignMan.isForeigner());
        Anchor child = anchor("{anchor:{id:'b',type:'1',lg:'zh_en',gender:'童'}}");
        assertTrue(child.isChild());
        assertFalse(child.isForeigner());
        assertFalse(child.isMan());
    }

    @Test
    public void copyCanChangeTypeWithoutTouchingOriginal() throws Exception {
        Anchor original = anchor("{anchor:{id:'a',type:'1,9'},sample:[{style:'sad'}]}");
        Anchor copy = (Anchor) original.clone();
        // Changing the type through the copy's nested detail must leave the original's "1,9"
        // untouched, so the clone has to reach the nested anchor object.
        copy.getDetail().getAnchor().setType("1,");
        assertEquals("1,9", original.getDetail().getAnchor().getType());
        assertEquals(1, copy.getDetail().getSample().size());
    }

    @Test
    public void pausesLeaveTheQueueInTextOrder() {
        ControlQueue queue = new ControlQueue();
        queue.enQueue("0.5");
        queue.enQueue("2");
        // Peeking returns the head without removing it, so the following deQueue still gets "0.5".
        assertEquals("0.5", queue.QueuePeek());
        assertEquals("0.5", queue.deQueue());
        assertEquals("2", queue.deQueue());
        assertTrue(queue.QueueEmpty());
    }
}
