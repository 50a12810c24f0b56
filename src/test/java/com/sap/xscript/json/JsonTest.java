/*
 * Exercises the JSON reader and writers on escapes, number spelling, literals, nesting, error
 * payloads, GeoJSON and malformed input. Compact writer output serves as a fixed point: reading
 * compact or pretty output and writing it again must give the same compact text.
 */
package com.sap.xscript.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xscript.data.DataType;
import com.sap.xscript.data.ErrorResponse;
import com.sap.xscript.data.GeographyCollection;
import com.sap.xscript.data.GeographyPoint;

import org.junit.Test;

public class JsonTest {
    @Test
    public void readsAndWritesNestedJson() {
        String text = "{\"name\":\"a\\\"b\\\\c\\n\\u00e9\",\"n\":-12.5e3,\"i\":42,\"ok\":true,\"no\":false,"
            + "\"nil\":null,\"list\":[1,{\"x\":[]},\"s\"]}";
        JsonObject o = (JsonObject) JsonReader.read(text);
        assertEquals("a\"b\\c\n\u00e9", o.getString("name"));
        // The number keeps its source spelling rather than being normalised to -12500.
        assertEquals("-12.5e3", o.get("n").toString());
        assertEquals(JsonBooleanValue.class, o.get("ok").getClass());
        // A JSON null comes back from get as Java null, so has is what tells it apart from a
        // missing key.
        assertNull(o.get("nil"));
        assertTrue(o.has("nil"));
        JsonArray list = o.getArray("list");
        assertEquals(3, list.length());
        assertEquals(0, ((JsonObject) list.get(1)).getArray("x").length());
        String written = JsonWriter.write(o);
        // Compact output must stay the same after a second read and write.
        assertEquals(written, JsonWriter.write(JsonReader.read(written)));
        // Pretty output contains newlines, yet it reads back to the same value, so the whitespace
        // it adds carries no meaning.
        assertEquals(written, JsonWriter.write(JsonReader.read(JsonPretty.print(o))));
        assertTrue(JsonPretty.print(o).contains("\n"));
    }

    @Test
    public void readsErrorDetails() {
        // Entries under error.details become ErrorResponse details that carry their own code and
        // target.
        ErrorResponse e = JsonValue.errorResponse(JsonReader.read("{\"error\":{\"code\":\"E1\",\"message\":\"bad\","
            + "\"details\":[{\"code\":\"E2\",\"message\":\"worse\",\"target\":\"Name\"}]}}"), null);
        assertEquals("E2", e.getDetails().get(0).getCode());
        assertEquals("Name", e.getDetails().get(0).getTarget());
    }

    @Test
    public void parsesGeographyCollection() {
        GeographyCollection c = (GeographyCollection) GeoJson.parse("{\"type\":\"GeographyCollection\","
            + "\"geographies\":[{\"type\":\"Point\",\"coordinates\":[1.5,2.5]}]}", DataType.forCode(38));
        assertEquals(2.5, ((GeographyPoint) c.getGeographies().get(0)).getCoordinates().get(1), 0);
    }

    @Test
    public void rejectsMalformedJson() {
        // The cases are a missing value, an unclosed array, a missing colon, an unterminated
        // string, trailing content and a truncated literal; each must raise JsonException with a
        // message.
        for (String bad : new String[] {"{\"a\":}", "[1,2", "{\"a\" 1}", "\"open", "[1] 2", "tru"}) {
            try {
                JsonReader.read(bad);
                fail(bad);
            } catch (JsonException expected) {
                assertTrue(expected.getMessage() != null);
            }
        }
    }
}
