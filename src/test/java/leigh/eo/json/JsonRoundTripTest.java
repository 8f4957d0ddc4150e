/*
 * Checks that JsonOutput and JsonInput carry EOs through one byte stream in order, with their API
 * type and a nested EOLoop of EOs intact. Keys starting with an underscore and null values do not
 * survive, and reading past the last EO gives null.
 */
package leigh.eo.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import leigh.eo.EO;
import leigh.eo.EOLoop;

import org.junit.jupiter.api.Test;

class JsonRoundTripTest {
    @Test
    void twoEosWithANestedLoopPassThroughOneStream() throws IOException {
        EO order = new EO("order");
        order.setValue("id", 7);
        // Both the underscore key and the null value below are expected to be gone after the round
        // trip.
        order.setValue("_session", "hidden");
        order.setValue("note", null);
        EO line = new EO();
        line.setValue("sku", "A-1");
        EOLoop lines = new EOLoop();
        lines.add(line);
        order.setValue("lines", lines);
        EO next = new EO();
        next.setValue("id", 8);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JsonOutput out = new JsonOutput(bytes);
        out.writeEo(order);
        out.writeEo(next);

        JsonInput in = new JsonInput(new ByteArrayInputStream(bytes.toByteArray()));
        EO read = in.readEo();
        assertEquals("order", read.getApiType());
        // Set.of compares as a set, so key order is not checked; only id and lines may remain.
        assertEquals(Set.of("id", "lines"), read.getKeys());
        assertEquals(7, read.getValueInteger("id"));
        // The nested list must come back as an EOLoop or this cast fails.
        EOLoop readLines = (EOLoop) read.getData().get("lines");
        assertEquals(1, readLines.size());
        assertEquals("A-1", readLines.get(0).getValueString("sku"));
        assertNull(readLines.get(0).getApiType());
        assertEquals(8, in.readEo().getValueInteger("id"));
        // Past the second EO the reader answers null rather than throwing.
        assertNull(in.readEo());
    }

    @Test
    void underscoreKeysAndNullValuesAreLeftOutOnRead() throws IOException {
        // The _type field is expected to become the API type rather than a key.
        String line = "{\"_type\":\"t\",\"_trace\":1,\"gone\":null,\"kept\":2}\n";
        EO read = new JsonInput(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8))).readEo();
        assertEquals("t", read.getApiType());
        assertEquals(Set.of("kept"), read.getKeys());
    }
}
