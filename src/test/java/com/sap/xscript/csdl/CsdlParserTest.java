/*
 * Parses two hand-written metadata documents and checks the model the parser builds. One is an
 * OData v2 EDMX with an association and a function import; the other is a v4 document with enums,
 * a type definition, inheritance and navigation bindings. The checks cover version codes, property
 * ids, keys, facets, navigation partners and constraints, and entity-set bindings. A third test
 * feeds broken variants and expects CsdlException from every one. The last test reads an Atom
 * entry and a verbose JSON entity against the parsed v2 model through context(), which resolves
 * names from the CsdlDocument, and requires both formats to give the same values, including an
 * expanded navigation list.
 */
package com.sap.xscript.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataMethod;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.EnumType;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;

import java.math.BigDecimal;

import org.junit.Test;

public class CsdlParserTest {
    /**
     * Connection has six structural properties and one navigation to Capability. The association's
     * referential constraint maps Capability.ConnectionId to Connection.ApplicationConnectionId,
     * and Capability navigates back. A complex type is used as a collection, and a POST function
     * import is bound to Connections.
     */
    private static final String V2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
        + "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">"
        + "<edmx:DataServices m:DataServiceVersion=\"2.0\""
        + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
        + "<Schema Namespace=\"applications\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\""
        + " xmlns:sap=\"urn:annotations\">"
        + "<EntityType Name=\"Connection\"><Key><PropertyRef Name=\"ApplicationConnectionId\"/></Key>"
        + "<Property Name=\"ApplicationConnectionId\" Type=\"Edm.String\" Nullable=\"false\" MaxLength=\"64\"/>"
        + "<Property Name=\"PasswordPolicyMinLength\" Type=\"Edm.Int32\"/>"
        + "<Property Name=\"PasswordPolicyDigitRequired\" Type=\"Edm.Boolean\" sap:updatable=\"false\"/>"
        + "<Property Name=\"Quota\" Type=\"Edm.Decimal\" Precision=\"10\" Scale=\"2\"/>"
        + "<Property Name=\"Created\" Type=\"Edm.DateTime\"/>"
        + "<Property Name=\"FeatureVectorPolicy\" Type=\"Collection(applications.FeatureVectorPolicy)\" Nullable=\"true\"/>"
        + "<NavigationProperty Name=\"Capability\" Relationship=\"applications.ConnectionCapability\""
        + " FromRole=\"Connection\" ToRole=\"Capability\"/></EntityType>"
        + "<EntityType Name=\"Capability\"><Key><PropertyRef Name=\"Id\"/></Key>"
        + "<Property Name=\"Id\" Type=\"Edm.String\" Nullable=\"false\"/><Property Name=\"Name\" Type=\"Edm.String\"/>"
        + "<Property Name=\"ConnectionId\" Type=\"Edm.String\"/>"
        + "<NavigationProperty Name=\"Connection\" Relationship=\"applications.ConnectionCapability\""
        + " FromRole=\"Capability\" ToRole=\"Connection\"/></EntityType>"
        + "<ComplexType Name=\"FeatureVectorPolicy\"><Property Name=\"Id\" Type=\"Edm.String\"/>"
        + "<Property Name=\"Version\" Type=\"Edm.String\"/></ComplexType>"
        + "<Association Name=\"ConnectionCapability\">"
        + "<End Type=\"applications.Connection\" Multiplicity=\"1\" Role=\"Connection\"/>"
        + "<End Type=\"applications.Capability\" Multiplicity=\"*\" Role=\"Capability\"/>"
        + "<ReferentialConstraint><Principal Role=\"Connection\"><PropertyRef Name=\"ApplicationConnectionId\"/></Principal>"
        + "<Dependent Role=\"Capability\"><PropertyRef Name=\"ConnectionId\"/></Dependent></ReferentialConstraint>"
        + "</Association>"
        + "<EntityContainer Name=\"Service\" m:IsDefaultEntityContainer=\"true\">"
        + "<EntitySet Name=\"Connections\" EntityType=\"applications.Connection\"/>"
        + "<EntitySet Name=\"Capabilities\" EntityType=\"applications.Capability\"/>"
        + "<AssociationSet Name=\"ConnectionCapabilities\" Association=\"applications.ConnectionCapability\">"
        + "<End EntitySet=\"Connections\" Role=\"Connection\"/><End EntitySet=\"Capabilities\" Role=\"Capability\"/>"
        + "</AssociationSet>"
        + "<FunctionImport Name=\"ResetPolicy\" ReturnType=\"Edm.Boolean\" EntitySet=\"Connections\" m:HttpMethod=\"POST\">"
        + "<Parameter Name=\"Id\" Type=\"Edm.String\" Mode=\"In\" MaxLength=\"64\"/></FunctionImport>"
        + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";

    /**
     * Uses the schema alias shop and an included Core vocabulary alias. It contains an enum with
     * one explicit member value, a type definition over string with MaxLength 8, Customer and
     * Order linked by partnered navigation properties, and Core annotations given both inline on
     * Stamp and in an external Annotations element targeting Order/Id.
     */
    private static final String V4 = "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">"
        + "<edmx:Reference Uri=\"vocabularies/Core.xml\"><edmx:Include Namespace=\"Org.OData.Core.V1\" Alias=\"Core\"/>"
        + "</edmx:Reference><edmx:DataServices>"
        + "<Schema Namespace=\"com.example.shop\" Alias=\"shop\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">"
        + "<EnumType Name=\"Color\"><Member Name=\"Red\"/><Member Name=\"Green\" Value=\"5\"/><Member Name=\"Blue\"/></EnumType>"
        + "<TypeDefinition Name=\"Code\" UnderlyingType=\"Edm.String\" MaxLength=\"8\"/>"
        + "<ComplexType Name=\"Address\"><Property Name=\"City\" Type=\"Edm.String\"/>"
        + "<Property Name=\"Zip\" Type=\"shop.Code\"/></ComplexType>"
        + "<EntityType Name=\"Customer\"><Key><PropertyRef Name=\"Id\"/></Key>"
        + "<Property Name=\"Id\" Type=\"Edm.Int64\" Nullable=\"false\"/><Property Name=\"Address\" Type=\"shop.Address\"/>"
        + "<Property Name=\"Favorite\" Type=\"shop.Color\"/><Property Name=\"Tags\" Type=\"Collection(Edm.String)\"/>"
        + "<NavigationProperty Name=\"Orders\" Type=\"Collection(shop.Order)\" Partner=\"Customer\"/></EntityType>"
        // A derived type declared before its base.
        + "<EntityType Name=\"RushOrder\" BaseType=\"shop.Order\"><Property Name=\"Fee\" Type=\"Edm.Double\"/></EntityType>"
        + "<EntityType Name=\"Order\"><Key><PropertyRef Name=\"Id\"/></Key>"
        + "<Property Name=\"Id\" Type=\"Edm.Int32\" Nullable=\"false\"/><Property Name=\"CustomerId\" Type=\"Edm.Int64\"/>"
        + "<Property Name=\"Stamp\" Type=\"Edm.DateTimeOffset\"><Annotation Term=\"Core.Computed\"/></Property>"
        + "<NavigationProperty Name=\"Customer\" Type=\"shop.Customer\" Nullable=\"false\" Partner=\"Orders\">"
        + "<ReferentialConstraint Property=\"CustomerId\" ReferencedProperty=\"Id\"/><OnDelete Action=\"Cascade\"/>"
        + "</NavigationProperty></EntityType>"
        + "<EntityContainer Name=\"Shop\"><EntitySet Name=\"Customers\" EntityType=\"shop.Customer\">"
        + "<NavigationPropertyBinding Path=\"Orders\" Target=\"Orders\"/></EntitySet>"
        + "<EntitySet Name=\"Orders\" EntityType=\"com.example.shop.Order\">"
        + "<NavigationPropertyBinding Path=\"Customer\" Target=\"com.example.shop.Shop/Customers\"/></EntitySet>"
        + "</EntityContainer><Annotations Target=\"shop.Order/Id\"><Annotation Term=\"Core.Immutable\"/></Annotations>"
        + "</Schema></edmx:DataServices></edmx:Edmx>";

    /**
     * Connection c1 with its Capability navigation expanded inline as a one-entry feed. Its typed
     * properties include the decimal and the complex collection.
     */
    private static final String ATOM = "<entry xmlns=\"http://www.w3.org/2005/Atom\""
        + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
        + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">"
        + "<id>http://127.0.0.1/odata/applications/v1/app/Connections('c1')</id><title type=\"text\"/>"
        + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Capability\""
        + " type=\"application/atom+xml;type=feed\" href=\"Connections('c1')/Capability\"><m:inline><feed>"
        + "<entry><id>http://127.0.0.1/Capabilities('k1')</id><content type=\"application/xml\"><m:properties>"
        + "<d:Id>k1</d:Id><d:Name>push</d:Name><d:ConnectionId>c1</d:ConnectionId></m:properties></content></entry>"
        + "</feed></m:inline></link>"
        + "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>"
        + "<content type=\"application/xml\"><m:properties>"
        + "<d:ApplicationConnectionId>c1</d:ApplicationConnectionId>"
        + "<d:PasswordPolicyMinLength m:type=\"Edm.Int32\">8</d:PasswordPolicyMinLength>"
        + "<d:PasswordPolicyDigitRequired m:type=\"Edm.Boolean\">true</d:PasswordPolicyDigitRequired>"
        + "<d:Quota m:type=\"Edm.Decimal\">12.50</d:Quota>"
        + "<d:FeatureVectorPolicy m:type=\"Collection(applications.FeatureVectorPolicy)\">"
        + "<d:element><d:Id>f1</d:Id><d:Version>2</d:Version></d:element></d:FeatureVectorPolicy>"
        + "</m:properties></content></entry>";

    /**
     * The same Connection in verbose JSON; the Capability expansion is still wrapped in results.
     */
    private static final String JSON = "{\"d\":{\"__metadata\":{\"uri\":\"http://127.0.0.1/Connections('c1')\","
        + "\"type\":\"applications.Connection\"},\"ApplicationConnectionId\":\"c1\",\"PasswordPolicyMinLength\":8,"
        + "\"PasswordPolicyDigitRequired\":true,\"Quota\":\"12.50\","
        // FeatureVectorPolicy as the logon code leaves it after lifting it out of "results".
        + "\"FeatureVectorPolicy\":[{\"Id\":\"f1\",\"Version\":\"2\"}],"
        + "\"Capability\":{\"results\":[{\"__metadata\":{\"uri\":\"http://127.0.0.1/Capabilities('k1')\","
        + "\"type\":\"applications.Capability\"},\"Id\":\"k1\",\"Name\":\"push\",\"ConnectionId\":\"c1\"}]}}}";

    @Test
    public void readsODataV2Metadata() {
        CsdlDocument doc = new CsdlParser().parse(V2, "");
        // DataServiceVersion 2.0 gives version code 200 and version text 2.0.
        assertEquals(200, doc.getVersionCode());
        assertEquals("2.0", doc.getVersionText());
        EntitySet connections = doc.getEntitySets().get("Connections");
        EntityType connection = connections.getEntityType();
        assertSame(doc.getEntityType("applications.Connection"), connection);
        PropertyInfoList props = connection.getPropertyList();
        // Seven properties, the six structural ones plus the navigation property, with ids
        // following declaration order from 0 to 6.
        assertEquals(7, props.length());
        for (int i = 0; i < props.length(); i++) {
            assertEquals(i, props.get(i).getId());
        }
        PropertyInfo id = connection.getProperty("ApplicationConnectionId");
        assertTrue(id.isKey());
        assertFalse(id.isNullable());
        // The key property keeps its Nullable=false and MaxLength facets and is the same object as
        // the first key property.
        assertEquals(64, id.getMaxLength());
        assertSame(id, connection.getKeyProperties().get(0));
        assertEquals(DataType.INT, connection.getProperty("PasswordPolicyMinLength").getType().getCode());
        // Nullable is not given here, so it defaults to true.
        assertTrue(connection.getProperty("PasswordPolicyMinLength").isNullable());
        // The updatable=false annotation makes the property read-only; properties without it stay
        // writable.
        assertTrue(connection.getProperty("PasswordPolicyDigitRequired").getReadOnly());
        assertFalse(id.getReadOnly());
        PropertyInfo quota = connection.getProperty("Quota");
        assertEquals(DataType.DECIMAL, quota.getType().getCode());
        // Precision and Scale are kept as facets, and Edm.DateTime maps to a local date-time.
        assertEquals(10, quota.getPrecision());
        assertEquals(2, quota.getScale());
        assertEquals(DataType.LOCAL_DATE_TIME, connection.getProperty("Created").getType().getCode());
        PropertyInfo policies = connection.getProperty("FeatureVectorPolicy");
        // Collection of a complex type becomes a complex list whose item type is the same
        // ComplexType object the document returns, and the property is listed among the complex
        // properties.
        assertTrue(policies.getDataType().isComplexList());
        assertSame(doc.getComplexType("applications.FeatureVectorPolicy"), policies.getType().getItemType());
        assertSame(policies, connection.getComplexProperties().get(0));
        // Six structural properties: the navigation property is excluded.
        assertEquals(6, connection.getStructuralProperties().length());

        PropertyInfo capability = connection.getProperty("Capability");
        assertTrue(capability.isNavigation());
        // The far end of the association has multiplicity *, so the navigation is an entity list
        // of Capability.
        assertTrue(capability.getType().isEntityList());
        assertSame(doc.getEntityType("applications.Capability"), capability.getType().getItemType());
        // The partner path is the role name at the other end of the association. The Connection
        // side is the principal, so it has no constraints; the dependent side carries them below.
        assertEquals("Connection", capability.getPartnerPath());
        assertNull(capability.getReferentialConstraints());
        // The binding comes from the AssociationSet, which pairs each role with its entity set.
        assertSame(doc.getEntitySet("Capabilities"), connections.getPathBindings().get("Capability"));
        PropertyInfo back = doc.getEntityType("applications.Capability").getProperty("Connection");
        assertSame(connection, back.getType());
        // Multiplicity 1 at the Connection end makes the back navigation non-nullable, and its
        // constraint maps ConnectionId to ApplicationConnectionId.
        assertFalse(back.isNullable());
        assertEquals("Capability", back.getPartnerPath());
        assertEquals("ApplicationConnectionId", back.getReferentialConstraints().get("ConnectionId"));
        assertSame(connections, doc.getEntitySet("Capabilities").getPathBindings().get("Connection"));

        DataMethod reset = doc.getDataMethod("ResetPolicy");
        // The HttpMethod POST attribute makes the function import an action. Its return type,
        // bound entity set and parameter facets are kept.
        assertTrue(reset.isAction());
        assertEquals("POST", reset.getHttpMethod());
        assertEquals(DataType.BOOLEAN, reset.getReturnType().getCode());
        assertSame(connections, reset.getEntitySet());
        assertEquals("Id", reset.getParameters().get(0).getName());
        assertEquals(64, reset.getParameters().get(0).getMaxLength());
    }

    @Test
    public void readsODataV4Metadata() {
        CsdlDocument doc = new CsdlParser().parse(V4, "");
        // A v4 document gives version code 400.
        assertEquals(400, doc.getVersionCode());
        EntityType customer = doc.getEntityType("com.example.shop.Customer");
        EntityType order = doc.getEntityType("com.example.shop.Order");
        EnumType color = doc.getEnumType("com.example.shop.Color");
        assertSame(color, customer.getProperty("Favorite").getType());
        // Members without a Value count on from the previous one: Red is 0, Green is set to 5, so
        // Blue is 6.
        assertEquals(0, color.getMember("Red").intValue());
        assertEquals(6, color.getMember("Blue").intValue());
        ComplexType address = doc.getComplexType("com.example.shop.Address");
        assertSame(address, customer.getProperty("Address").getType());
        PropertyInfo zip = address.getProperty("Zip");
        // The type definition resolves to its underlying string type and passes on its MaxLength
        // of 8.
        assertEquals(DataType.STRING, zip.getType().getCode());
        assertEquals(8, zip.getMaxLength());
        PropertyInfo tags = customer.getProperty("Tags");
        // A collection of primitives becomes a DATA_VALUE_LIST whose item type is string.
        assertEquals(DataType.DATA_VALUE_LIST, tags.getType().getCode());
        assertEquals(DataType.STRING, tags.getType().getItemType().getCode());

        PropertyInfo orders = customer.getProperty("Orders");
        assertTrue(orders.isNavigation());
        assertSame(order, orders.getType().getItemType());
        assertEquals("Customer", orders.getPartnerPath());
        PropertyInfo owner = order.getProperty("Customer");
        assertSame(customer, owner.getType());
        assertFalse(owner.isNullable());
        assertEquals("Orders", owner.getPartnerPath());
        // The constraint maps the dependent CustomerId to the referenced Id, and the OnDelete
        // element sets cascade.
        assertEquals("Id", owner.getReferentialConstraints().get("CustomerId"));
        assertEquals(PropertyInfo.ON_DELETE_CASCADE, owner.getOnDeleteAction());
        // The inline Core.Computed annotation makes Stamp read-only.
        assertTrue(order.getProperty("Stamp").getReadOnly());
        // One binding target is a plain set name and the other is a container-qualified path; both
        // must resolve to the same EntitySet objects.
        assertSame(doc.getEntitySet("Orders"), doc.getEntitySet("Customers").getPathBindings().get("Orders"));
        assertSame(doc.getEntitySet("Customers"), doc.getEntitySet("Orders").getPathBindings().get("Customer"));

        // RushOrder is declared before its base type and must still be linked both ways.
        EntityType rush = doc.getEntityType("com.example.shop.RushOrder");
        assertSame(order, rush.getSupertype());
        assertSame(rush, order.getSubtypes().get(0));
        // RushOrder inherits Order's four properties (Id, CustomerId, Stamp and Customer) and adds
        // Fee, which makes five; Fee's id 4 continues after the inherited ones, and the key is the
        // inherited Id object.
        assertEquals(5, rush.getPropertyList().length());
        assertSame(order.getProperty("Id"), rush.getKeyProperties().get(0));
        assertEquals(4, rush.getProperty("Fee").getId());
    }

    @Test
    public void badMetadataRaisesCsdlException() {
        // An unknown primitive type name.
        String unknownType = V2.replace("Type=\"Edm.Decimal\"", "Type=\"Edm.Money\"");
        // A navigation property that names an association the schema does not declare.
        String unknownAssociation = V2.replace("Relationship=\"applications.ConnectionCapability\" FromRole=\"Capability\"",
            "Relationship=\"applications.Missing\" FromRole=\"Capability\"");
        // A key that refers to a property Order does not have.
        String unknownKey = V4.replace("<PropertyRef Name=\"Id\"/></Key><Property Name=\"Id\" Type=\"Edm.Int32\"",
            "<PropertyRef Name=\"OrderId\"/></Key><Property Name=\"Id\" Type=\"Edm.Int32\"");
        // A navigation binding whose target set does not exist.
        String badTarget = V4.replace("Target=\"Orders\"", "Target=\"Invoices\"");
        // The document cut short by its last twenty characters, and a bare Schema with no Edmx
        // wrapper.
        String[] bad = { unknownType, unknownAssociation, unknownKey, badTarget, V2.substring(0, V2.length() - 20),
            "<Schema Namespace=\"x\"/>" };
        for (String xml : bad) {
            try {
                new CsdlParser().parse(xml, "");
                fail("no CsdlException for " + xml);
            } catch (CsdlException expected) {
                // expected
            }
        }
    }

    @Test
    public void readsAtomAndJsonEntriesAgainstParsedMetadata() {
        CsdlDocument doc = new CsdlParser().parse(V2, "");
        EntitySet connections = doc.getEntitySets().get("Connections");
        EntityType type = connections.getEntityType();
        // Both payloads are read with a context built from the parsed document and scoped to
        // Connections.
        EntityValue atom = AtomValue.getEntity(XmlDocument.parse(ATOM).getRootElement(), type,
            context(doc).forEntity(connections));
        // The d object is passed straight in, since the JSON already holds FeatureVectorPolicy as
        // a bare array.
        EntityValue json = JsonValue.getEntity(((JsonObject) JsonReader.read(JSON)).get("d"), type,
            context(doc).forEntity(connections));
        for (EntityValue e : new EntityValue[] { atom, json }) {
            assertEquals("c1", e.getString(type.getProperty("ApplicationConnectionId")));
            assertEquals(8, e.getInt(type.getProperty("PasswordPolicyMinLength")));
            assertTrue(e.getBoolean(type.getProperty("PasswordPolicyDigitRequired")));
            // BigDecimal.equals is scale-sensitive, so this passes only if the reader keeps 12.50
            // at scale 2.
            assertEquals(new BigDecimal("12.50"), e.getDecimal(type.getProperty("Quota")));
            ComplexValueList policies = e.getComplexList(type.getProperty("FeatureVectorPolicy"));
            assertEquals(1, policies.length());
            // Each complex value carries its own ComplexType, which is used to look up Version.
            assertEquals("2", policies.get(0).getString(policies.get(0).getComplexType().getProperty("Version")));
            // The expanded navigation is read as an EntityValueList of Capability values.
            EntityValueList caps = (EntityValueList) e.getValue(type.getProperty("Capability"));
            assertEquals(1, caps.length());
            EntityType capability = doc.getEntityType("applications.Capability");
            assertEquals("push", caps.get(0).getString(capability.getProperty("Name")));
            // Each nested entity is tied to Capabilities, the set that the binding for the
            // Capability navigation points to.
            assertSame(doc.getEntitySet("Capabilities"), caps.get(0).getEntitySet());
        }
    }

    /** The data context the logon code gives the readers: types and sets come from the document. */
    private static DataContext context(final CsdlDocument doc) {
        DataContext c = new DataContext() {
            public ComplexType getComplexType(String name) { return doc.getComplexType(name); }
            public Object getDocument(DataType type, String content) { return null; }
            public EntitySet getEntitySet(String name) { return doc.getEntitySet(name); }
            public EntityType getEntityType(String name) { return doc.getEntityType(name); }
        };
        // The version code is copied from the parsed document, and scoping to an entity set is
        // left to callers through forEntity.
        c.setVersionCode(doc.getVersionCode());
        return c;
    }
}
