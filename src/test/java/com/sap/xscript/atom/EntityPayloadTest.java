/*
 * Checks that an Atom entry, an Atom feed and a verbose JSON entity are read into EntityValues
 * against a type model built by hand rather than parsed from metadata. The static block defines a
 * ComplexType with one property and an EntityType with six typed properties, one of which is a
 * list of that complex type, and exposes the entity type through one EntitySet. context() wraps
 * that model in an anonymous DataContext with a version code, scoped to the set. check() holds the
 * expectations that the Atom entry and the JSON entity must both meet.
 */
package com.sap.xscript.atom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.PropertyInfoMap;
import com.sap.xscript.data.StructureType;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;

import java.math.BigDecimal;

import org.junit.Test;

public class EntityPayloadTest {
    private static final ComplexType POLICY = new ComplexType();
    private static final EntityType CONNECTION = new EntityType();
    private static final EntitySet CONNECTIONS = new EntitySet();

    static {
        define(POLICY, "NS.Policy", "Name", DataType.forCode(1));
        define(CONNECTION, "NS.Connection", "Id", DataType.forCode(1), "Port", DataType.forCode(7),
            "Created", DataType.forCode(24), "Start", DataType.forCode(23), "Amount", DataType.forCode(10),
            "Policies", DataType.listOf(POLICY));
        // Id is the single key property, and the type has no navigation properties.
        CONNECTION.setKeyProperties(new PropertyInfoList().add(CONNECTION.getProperty("Id")));
        CONNECTION.setNavigationProperties(new PropertyInfoList());
        CONNECTIONS.setEntityType(CONNECTION);
        CONNECTIONS.setLocalName("Connections");
        CONNECTIONS.setQualifiedName("Connections");
    }

    /** What a metadata reader makes of the type: properties by index and by name. */
    private static void define(StructureType type, String name, Object... properties) {
        PropertyInfoList list = new PropertyInfoList();
        PropertyInfoMap map = new PropertyInfoMap();
        // properties alternates a name and a DataType, so each pair becomes one PropertyInfo whose
        // id is its pair index: for Connection, Id gets 0 and Policies gets 5.
        for (int i = 0; i < properties.length; i += 2) {
            PropertyInfo p = new PropertyInfo();
            p.setName((String) properties[i]);
            p.setType((DataType) properties[i + 1]);
            p.setId(i / 2);
            list.add(p);
            map.set(p.getName(), p);
        }
        type.setQualifiedName(name);
        // Drops the three-character "NS." prefix, so NS.Connection becomes Connection.
        type.setLocalName(name.substring(3));
        type.setPropertyList(list);
        type.setPropertyMap(map);
        // Every property is structural in this model, and there are no stream properties.
        type.setStructuralProperties(list);
        type.setStreamProperties(new PropertyInfoList());
    }

    /**
     * Resolves only the names in this model and returns null for anything else. The version code
     * is set before forEntity scopes the context to Connections; the tests pass 200 or 400, the
     * codes a parsed v2 or v4 document reports in CsdlParserTest.
     */
    private static DataContext context(int version) {
        DataContext c = new DataContext() {
            public ComplexType getComplexType(String name) { return "NS.Policy".equals(name) ? POLICY : null; }
            public Object getDocument(DataType type, String content) { return null; }
            public EntitySet getEntitySet(String name) { return "Connections".equals(name) ? CONNECTIONS : null; }
            public EntityType getEntityType(String name) { return "NS.Connection".equals(name) ? CONNECTION : null; }
        };
        c.setVersionCode(version);
        return c.forEntity(CONNECTIONS);
    }

    /**
     * Created must give the same local date-time whether it arrives as text in Atom or as
     * /Date(ms)/ in JSON. Start carries half a second, so getNano is 500000000. Amount is compared
     * with compareTo, so 12.5 and 12.50 count as equal.
     */
    private static void check(EntityValue e) {
        assertEquals("c1", e.getString(CONNECTION.getProperty("Id")));
        assertEquals(8080, e.getInt(CONNECTION.getProperty("Port")));
        LocalDateTime created = (LocalDateTime) e.getValue(CONNECTION.getProperty("Created"));
        assertEquals("2020-02-29T13:45:30", created.toString());
        assertEquals(6, created.getDayOfWeek());
        LocalTime start = (LocalTime) e.getValue(CONNECTION.getProperty("Start"));
        assertEquals(7, start.getHour());
        assertEquals(500000000, start.getNano());
        assertEquals(0, new BigDecimal("12.50").compareTo(e.getDecimal(CONNECTION.getProperty("Amount"))));
        ComplexValueList policies = e.getComplexList(CONNECTION.getProperty("Policies"));
        assertEquals(2, policies.length());
        assertEquals("b", policies.get(1).getString(POLICY.getProperty("Name")));
    }

    @Test
    public void readsAtomEntry() {
        // Only Port carries an m:type attribute; the other values are converted according to the
        // property types in the hand-built model.
        String xml = "<entry xmlns=\"http://www.w3.org/2005/Atom\""
            + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\""
            + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\">"
            + "<id>http://h/svc/Connections('c1')</id><title type=\"text\"/>"
            + "<content type=\"application/xml\"><m:properties><d:Id>c1</d:Id><d:Port m:type=\"Edm.Int32\">8080</d:Port>"
            + "<d:Created>2020-02-29T13:45:30</d:Created><d:Start>07:05:00.5</d:Start><d:Amount>12.50</d:Amount>"
            + "<d:Policies><d:element><d:Name>a</d:Name></d:element><d:element><d:Name>b</d:Name></d:element></d:Policies>"
            + "</m:properties></content></entry>";
        check(AtomValue.getEntity(XmlDocument.parse(xml).getRootElement(), CONNECTION, context(200)));
        try {
            // An entry without a content element is rejected with AtomException and exactly this
            // message.
            AtomValue.getEntity(XmlDocument.parse("<entry><id>x</id></entry>").getRootElement(), CONNECTION, context(200));
            fail();
        } catch (AtomException expected) {
            assertEquals("atom entry missing content element", expected.getMessage());
        }
    }

    @Test
    public void readsAtomFeedWithLinksAndDeletedEntry() {
        // The template fills both the key in the id URL and the Id property.
        String entry = "<entry><id>http://h/svc/Connections('%s')</id><content><m:properties><d:Id>%s</d:Id>"
            + "</m:properties></content></entry>";
        // The feed has two entries plus a deleted-entry that only has a ref URL. The link rels
        // supply the read, delta and next links, and m:count supplies the total.
        String xml = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"m\" xmlns:d=\"d\" xmlns:at=\"t\">"
            + "<id>x</id><title>Connections</title><m:count>3</m:count>" + String.format(entry, "c1", "c1")
            + String.format(entry, "c2", "c2") + "<at:deleted-entry ref=\"http://h/svc/Connections('c3')\" reason=\"changed\"/>"
            + "<link rel=\"self\" href=\"Connections\"/><link rel=\"http://docs.oasis-open.org/odata/ns/delta\" href=\"D\"/>"
            + "<link rel=\"next\" href=\"Connections?$skiptoken=2\"/></feed>";
        com.sap.xscript.data.EntityValueList list = AtomValue.getEntityList(XmlDocument.parse(xml).getRootElement(),
            DataType.listOf(CONNECTION), context(400));
        // The deleted entry becomes a third value flagged both deleted and updated, with Id c3
        // taken from its ref URL.
        assertEquals(3, list.length());
        assertEquals("c2", list.get(1).getString(CONNECTION.getProperty("Id")));
        EntityValue deleted = list.get(2);
        assertEquals(true, deleted.isDeleted() && deleted.isUpdated());
        assertEquals("c3", deleted.getString(CONNECTION.getProperty("Id")));
        assertEquals("Connections", list.getReadLink());
        assertEquals("D", list.getDeltaLink());
        assertEquals("Connections?$skiptoken=2", list.getNextLink());
        assertEquals(3, list.getTotalCount());
    }

    @Test
    public void readsJsonEntity() {
        // Created uses the /Date(ms)/ form here, while the Atom entry writes it as text.
        String json = "{\"d\":{\"__metadata\":{\"uri\":\"http://h/svc/Connections('c1')\",\"type\":\"NS.Connection\"},"
            + "\"Id\":\"c1\",\"Port\":8080,\"Created\":\"/Date(1582983930000)/\",\"Start\":\"07:05:00.5\","
            + "\"Amount\":\"12.50\",\"Policies\":{\"results\":[{\"Name\":\"a\"},{\"Name\":\"b\"}]}}}";
        JsonObject d = ((JsonObject) JsonReader.read(json)).getObject("d");
        // Verbose JSON wraps collections in a results object. The array is lifted out before
        // reading, so JsonValue.getEntity sees Policies as a bare array.
        d.setArray("Policies", d.getObject("Policies").getArray("results"));
        check(JsonValue.getEntity(d, CONNECTION, context(200)));
    }
}
