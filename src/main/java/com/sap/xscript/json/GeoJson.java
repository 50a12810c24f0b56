/*
 * Converts geography and geometry data values to GeoJSON objects and back, dispatching on the
 * numeric type codes 31–38 for the geography family and 41–48 for the geometry family. On output,
 * formatObject writes a type tag, an optional crs member and nested coordinate arrays built by the
 * format helpers, recursing for collections. On input, parse reads JSON text, parseObject maps the
 * tag to a code in the requested family and checks it, and parseGeography or parseGeometry fill a
 * new value using parse helpers whose nesting mirrors the format helpers. Each family has a
 * default SRID, 4326 or 0, that is omitted when writing and assumed when crs is absent.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CurveCoordinates;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.GeographyCollection;
import com.sap.xscript.data.GeographyLineString;
import com.sap.xscript.data.GeographyMultiLineString;
import com.sap.xscript.data.GeographyMultiPoint;
import com.sap.xscript.data.GeographyMultiPolygon;
import com.sap.xscript.data.GeographyPoint;
import com.sap.xscript.data.GeographyPolygon;
import com.sap.xscript.data.GeographyValue;
import com.sap.xscript.data.GeographyValueList;
import com.sap.xscript.data.GeometryCollection;
import com.sap.xscript.data.GeometryLineString;
import com.sap.xscript.data.GeometryMultiLineString;
import com.sap.xscript.data.GeometryMultiPoint;
import com.sap.xscript.data.GeometryMultiPolygon;
import com.sap.xscript.data.GeometryPoint;
import com.sap.xscript.data.GeometryPolygon;
import com.sap.xscript.data.GeometryValue;
import com.sap.xscript.data.GeometryValueList;
import com.sap.xscript.data.MultiCurveCoordinates;
import com.sap.xscript.data.MultiPointCoordinates;
import com.sap.xscript.data.MultiPolygonCoordinates;
import com.sap.xscript.data.PointCoordinates;
import com.sap.xscript.data.PolygonCoordinates;

public abstract class GeoJson
{
  /**
   * A null value becomes the literal text null; any other value goes through formatObject.
   */
  public static String format(DataValue value)
  {
    String s;
    if(value == null) {
      s = "null";
    } else {
      JsonObject geo = formatObject(value);
      s = geo.toString();
    }
    return s;
  }

  /**
   * An array of positions, one per point from formatPoint; two points give [[a,b],[c,d]].
   */
  private static JsonArray formatLineString(CurveCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(formatPoint(value.get(i)));
    return array;
  }

  /**
   * One more nesting level than formatLineString: an array of line-string arrays.
   */
  private static JsonArray formatMultiLineString(MultiCurveCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(formatLineString(value.get(i)));
    return array;
  }

  /**
   * Same depth as a line string: one position array per point.
   */
  private static JsonArray formatMultiPoint(MultiPointCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(formatPoint(value.get(i)));
    return array;
  }

  /**
   * An array of polygons from formatPolygon, so numbers sit four arrays deep.
   */
  private static JsonArray formatMultiPolygon(MultiPolygonCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(formatPolygon(value.get(i)));
    return array;
  }

  /**
   * Each concrete kind writes a type tag plus a coordinates array at the depth its kind needs,
   * while collections recurse into their children instead. A type in neither family throws
   * JsonException naming it; a family member whose code has no case throws UndefinedException.
   */
  public static JsonObject formatObject(DataValue value)
  {
    DataType type = value.getDataType();
    int tc = type.getCode();
    JsonObject geo;
    if(type.isGeography()) {
      GeographyValue gv = (GeographyValue)value;
      geo = new JsonObject();
      final String typeField = "type";
      // The crs member is written only when the SRID differs from 4326, the same default
      // parseGeography assumes when crs is absent.
      formatSRID(geo, gv.getSrsCode(), 4326);
      if(tc == 38 /*GeographyCollection*/) {
        GeographyCollection gc = (GeographyCollection)value;
        final JsonArray geoArray = new JsonArray();
        final GeographyValueList geoChild_list = gc.getGeographies();
        final int geoChild_count = geoChild_list.length();
        // Each child goes back through formatObject, so nested collections recurse to any depth.
        for(int geoChild_index = 0; geoChild_index < geoChild_count; ++geoChild_index) {
          final GeographyValue geoChild = geoChild_list.get(geoChild_index);
          geoArray.add(formatObject(geoChild));
        }
        // Geography collections use the tag GeographyCollection and the member geographies;
        // parseObject maps this tag back to code 38.
        geo.setString(typeField, "GeographyCollection");
        geo.setArray("geographies", geoArray);
      } else {
        final String coordinatesField = "coordinates";
        switch(tc) {
          case 32: /*GeographyPoint*/
            geo.setString(typeField, "Point");
            geo.setArray(coordinatesField, formatPoint(((GeographyPoint)value).getCoordinates()));
            break;
          case 33: /*GeographyMultiPoint*/
            geo.setString(typeField, "MultiPoint");
            geo.setArray(coordinatesField, formatMultiPoint(((GeographyMultiPoint)value).getCoordinates()));
            break;
          case 34: /*GeographyLineString*/
            geo.setString(typeField, "LineString");
            geo.setArray(coordinatesField, formatLineString(((GeographyLineString)value).getCoordinates()));
            break;
          case 35: /*GeographyMultiLineString*/
            geo.setString(typeField, "MultiLineString");
            geo.setArray(coordinatesField, formatMultiLineString(((GeographyMultiLineString)value).getCoordinates()));
            break;
          case 36: /*GeographyPolygon*/
            geo.setString(typeField, "Polygon");
            geo.setArray(coordinatesField, formatPolygon(((GeographyPolygon)value).getCoordinates()));
            break;
          case 37: /*GeographyMultiPolygon*/
            geo.setString(typeField, "MultiPolygon");
            geo.setArray(coordinatesField, formatMultiPolygon(((GeographyMultiPolygon)value).getCoordinates()));
            break;
          default:
            throw new UndefinedException();
        }
      }
    } else if(type.isGeometry()) {
      GeometryValue geometryValue = (GeometryValue)value;
      geo = new JsonObject();
      final String typeField = "type";
      // Geometry values default to SRID 0, so crs appears for any other SRID.
      formatSRID(geo, geometryValue.getSrsCode(), 0);
      if(tc == 48 /*GeometryCollection*/) {
        GeometryCollection geometryCollection = (GeometryCollection)value;
        geo.setString(typeField, "GeometryCollection");
        final JsonArray geometryArray = new JsonArray();
        final GeometryValueList geometryChild_list = geometryCollection.getGeometries();
        final int geometryChild_count = geometryChild_list.length();
        // Children recurse through formatObject, so they may be any geometry kind, collections
        // included.
        for(int geometryChild_index = 0; geometryChild_index < geometryChild_count; ++geometryChild_index) {
          final GeometryValue geometryChild = geometryChild_list.get(geometryChild_index);
          geometryArray.add(formatObject(geometryChild));
        }
        geo.setArray("geometries", geometryArray);
      } else {
        final String coordinatesField = "coordinates";
        switch(tc) {
          case 42: /*GeometryPoint*/
            geo.setString(typeField, "Point");
            geo.setArray(coordinatesField, formatPoint(((GeometryPoint)value).getCoordinates()));
            break;
          case 43: /*GeometryMultiPoint*/
            geo.setString(typeField, "MultiPoint");
            geo.setArray(coordinatesField, formatMultiPoint(((GeometryMultiPoint)value).getCoordinates()));
            break;
          case 44: /*GeometryLineString*/
            geo.setString(typeField, "LineString");
            geo.setArray(coordinatesField, formatLineString(((GeometryLineString)value).getCoordinates()));
            break;
          case 45: /*GeometryMultiLineString*/
            geo.setString(typeField, "MultiLineString");
            geo.setArray(coordinatesField, formatMultiLineString(((GeometryMultiLineString)value).getCoordinates()));
            break;
          case 46: /*GeometryPolygon*/
            geo.setString(typeField, "Polygon");
            geo.setArray(coordinatesField, formatPolygon(((GeometryPolygon)value).getCoordinates()));
            break;
          case 47: /*GeometryMultiPolygon*/
            geo.setString(typeField, "MultiPolygon");
            geo.setArray(coordinatesField, formatMultiPolygon(((GeometryMultiPolygon)value).getCoordinates()));
            break;
          default:
            throw new UndefinedException();
        }
      }
    } else {
      throw JsonException.withMessage(CharBuffer.append2("GeoJson.format: unexpected type = ", type.getName()));
    }
    return geo;
  }

  /**
   * A position is a flat array holding every ordinate in stored order, with as many numbers as the
   * PointCoordinates holds.
   */
  private static JsonArray formatPoint(PointCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(JsonValue.fromDouble(value.get(i)));
    return array;
  }

  /**
   * Each ring is written through formatMultiPoint, giving an array of rings, each an array of
   * positions; one ring of four points becomes [[[..],[..],[..],[..]]].
   */
  private static JsonArray formatPolygon(PolygonCoordinates value)
  {
    int n = value.length();
    JsonArray array = new JsonArray(n);
    for(int i = 0; i < n; ++i)
      array.add(formatMultiPoint(value.get(i)));
    return array;
  }

  /**
   * Writes the named-CRS form only for a non-default SRID: 3857 adds
   * {"crs":{"type":"name","properties":{"name":"EPSG:3857"}}}. The default adds nothing, and
   * parseSRID's fallback restores it on reading.
   */
  private static void formatSRID(JsonObject geo, int srid, int defaultSRID)
  {
    if(srid != defaultSRID) {
      JsonObject crs = new JsonObject();
      JsonObject crsProperties = new JsonObject();
      crsProperties.setString("name", CharBuffer.append2("EPSG:", IntFunction.toString(srid)));
      crs.setString("type", "name");
      crs.setObject("properties", crsProperties);
      geo.setObject("crs", crs);
    }
  }

  /**
   * A null object yields a null value rather than an exception, pairing with format(null);
   * otherwise parseObject checks the tag against the requested type and builds the value.
   */
  public static DataValue parse(String text, DataType type)
  {
    JsonObject geo = JsonValue.getNullableObject(JsonReader.read(text));
    return (geo == null) ? null : parseObject(geo, type);
  }

  /**
   * Fills a fresh value whose code tc parseObject has already matched to the tag. The SRID is set
   * first, defaulting to 4326 without crs; then either each child under geographies is parsed or
   * the coordinates member is decoded at the depth the kind needs.
   */
  private static GeographyValue parseGeography(JsonObject geo, int tc, GeographyValue gv)
  {
    gv.setSrsCode(parseSRID(geo, 4326));
    if(tc == 38 /*GeographyCollection*/) {
      GeographyCollection gc = (GeographyCollection)gv;
      JsonArray geographies = geo.getArray("geographies");
      int n = geographies.length();
      gc.setGeographies(new GeographyValueList(n));
      // Children are parsed against the base code 31, so each may be any geography kind,
      // collections included, and parseObject finds its concrete code from its own tag.
      DataType gvType = DataType.forCode(31);
      for(int i = 0; i < n; ++i) {
        JsonObject geoChild = JsonValue.getObject(geographies.get(i));
        gc.getGeographies().add((GeographyValue)parseObject(geoChild, gvType));
      }
    } else {
      JsonArray coordinates = geo.getArray("coordinates");
      switch(tc) {
        case 32: /*GeographyPoint*/
          ((GeographyPoint)gv).setCoordinates(parsePoint(coordinates));
          break;
        case 33: /*GeographyMultiPoint*/
          ((GeographyMultiPoint)gv).setCoordinates(parseMultiPoint(coordinates));
          break;
        case 34: /*GeographyLineString*/
          ((GeographyLineString)gv).setCoordinates(parseLineString(coordinates));
          break;
        case 35: /*GeographyMultiLineString*/
          ((GeographyMultiLineString)gv).setCoordinates(parseMultiLineString(coordinates));
          break;
        case 36: /*GeographyPolygon*/
          ((GeographyPolygon)gv).setCoordinates(parsePolygon(coordinates));
          break;
        case 37: /*GeographyMultiPolygon*/
          ((GeographyMultiPolygon)gv).setCoordinates(parseMultiPolygon(coordinates));
          break;
        default:
          throw new UndefinedException();
      }
    }
    return gv;
  }

  /**
   * Same steps as parseGeography for codes 42–48: default SRID 0, and children under geometries
   * are parsed against the base code 41.
   */
  private static GeometryValue parseGeometry(JsonObject geo, int tc, GeometryValue gv)
  {
    gv.setSrsCode(parseSRID(geo, 0));
    if(tc == 48 /*GeometryCollection*/) {
      GeometryCollection gc = (GeometryCollection)gv;
      JsonArray geometries = geo.getArray("geometries");
      int n = geometries.length();
      gc.setGeometries(new GeometryValueList(n));
      DataType gvType = DataType.forCode(41);
      for(int i = 0; i < n; ++i) {
        JsonObject geoChild = JsonValue.getObject(geometries.get(i));
        gc.getGeometries().add((GeometryValue)parseObject(geoChild, gvType));
      }
    } else {
      JsonArray coordinates = geo.getArray("coordinates");
      switch(tc) {
        case 42: /*GeometryPoint*/
          ((GeometryPoint)gv).setCoordinates(parsePoint(coordinates));
          break;
        case 43: /*GeometryMultiPoint*/
          ((GeometryMultiPoint)gv).setCoordinates(parseMultiPoint(coordinates));
          break;
        case 44: /*GeometryLineString*/
          ((GeometryLineString)gv).setCoordinates(parseLineString(coordinates));
          break;
        case 45: /*GeometryMultiLineString*/
          ((GeometryMultiLineString)gv).setCoordinates(parseMultiLineString(coordinates));
          break;
        case 46: /*GeometryPolygon*/
          ((GeometryPolygon)gv).setCoordinates(parsePolygon(coordinates));
          break;
        case 47: /*GeometryMultiPolygon*/
          ((GeometryMultiPolygon)gv).setCoordinates(parseMultiPolygon(coordinates));
          break;
        default:
          throw new UndefinedException();
      }
    }
    return gv;
  }

  /**
   * Each element must be a position array decoded by parsePoint; every container here is presized
   * to its element count.
   */
  private static CurveCoordinates parseLineString(JsonArray array)
  {
    int n = array.length();
    CurveCoordinates result = new CurveCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(parsePoint(JsonValue.getArray(array.get(i))));
    return result;
  }

  /**
   * An array of line-string arrays, each handled by parseLineString.
   */
  private static MultiCurveCoordinates parseMultiLineString(JsonArray array)
  {
    int n = array.length();
    MultiCurveCoordinates result = new MultiCurveCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(parseLineString(JsonValue.getArray(array.get(i))));
    return result;
  }

  /**
   * Same depth as a line string: one position array per element.
   */
  private static MultiPointCoordinates parseMultiPoint(JsonArray array)
  {
    int n = array.length();
    MultiPointCoordinates result = new MultiPointCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(parsePoint(JsonValue.getArray(array.get(i))));
    return result;
  }

  /**
   * An array of polygon arrays, each handled by parsePolygon.
   */
  private static MultiPolygonCoordinates parseMultiPolygon(JsonArray array)
  {
    int n = array.length();
    MultiPolygonCoordinates result = new MultiPolygonCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(parsePolygon(JsonValue.getArray(array.get(i))));
    return result;
  }

  /**
   * Maps the "type" member to a code in the requested family (geography if type.isGeography(),
   * else geometry), then requires it to equal the requested type's code exactly; a requested
   * GeographyValue or GeometryValue accepts any tag of its family. A match fills a fresh value; a
   * mismatch, unknown tag or unlisted requested code throws JsonException naming both types.
   */
  public static DataValue parseObject(JsonObject geo, DataType type)
  {
    int tc = type.getCode();
    String geoType = JsonValue.getString(geo.get("type"));
    // 0 lies in neither family range, so an unknown tag matches no case below and reaches the
    // throw.
    int foundTC = 0;
    // The requested type, not the tag, picks the family: Point maps to 32 for a geography request
    // and to 42 for a geometry request.
    if(StringOperator.equal(geoType, "Point"))
      foundTC = (type.isGeography() ? 32 /*GeographyPoint*/ : 42 /*GeometryPoint*/);
    else if(StringOperator.equal(geoType, "MultiPoint"))
      foundTC = (type.isGeography() ? 33 /*GeographyMultiPoint*/ : 43 /*GeometryMultiPoint*/);
    else if(StringOperator.equal(geoType, "LineString"))
      foundTC = (type.isGeography() ? 34 /*GeographyLineString*/ : 44 /*GeometryLineString*/);
    else if(StringOperator.equal(geoType, "MultiLineString"))
      foundTC = (type.isGeography() ? 35 /*GeographyMultiLineString*/ : 45 /*GeometryMultiLineString*/);
    else if(StringOperator.equal(geoType, "Polygon"))
      foundTC = (type.isGeography() ? 36 /*GeographyPolygon*/ : 46 /*GeometryPolygon*/);
    else if(StringOperator.equal(geoType, "MultiPolygon"))
      foundTC = (type.isGeography() ? 37 /*GeographyMultiPolygon*/ : 47 /*GeometryMultiPolygon*/);
    else if(StringOperator.equal(geoType, "GeographyCollection") || StringOperator.equal(geoType, "GeometryCollection"))
      foundTC = (type.isGeography() ? 38 /*GeographyCollection*/ : 48 /*GeometryCollection*/);
    // A base-type request resolves to the concrete code and recurses once: asking for
    // GeometryValue (41) with tag LineString gives foundTC 44, and the recursive call lands in
    // case 44 and builds a GeometryLineString.
    switch(tc) {
      case 31: /*GeographyValue*/
        if(foundTC >= 32 && foundTC <= 38)
          return parseObject(geo, DataType.forCode(foundTC));
        break;
      case 41: /*GeometryValue*/
        if(foundTC >= 42 && foundTC <= 48)
          return parseObject(geo, DataType.forCode(foundTC));
        break;
      case 32: /*GeographyPoint*/
        if(foundTC == 32 /*GeographyPoint*/)
          return parseGeography(geo, tc, new GeographyPoint());
        break;
      case 33: /*GeographyMultiPoint*/
        if(foundTC == 33 /*GeographyMultiPoint*/)
          return parseGeography(geo, tc, new GeographyMultiPoint());
        break;
      case 34: /*GeographyLineString*/
        if(foundTC == 34 /*GeographyLineString*/)
          return parseGeography(geo, tc, new GeographyLineString());
        break;
      case 35: /*GeographyMultiLineString*/
        if(foundTC == 35 /*GeographyMultiLineString*/)
          return parseGeography(geo, tc, new GeographyMultiLineString());
        break;
      case 36: /*GeographyPolygon*/
        if(foundTC == 36 /*GeographyPolygon*/)
          return parseGeography(geo, tc, new GeographyPolygon());
        break;
      case 37: /*GeographyMultiPolygon*/
        if(foundTC == 37 /*GeographyMultiPolygon*/)
          return parseGeography(geo, tc, new GeographyMultiPolygon());
        break;
      case 38: /*GeographyCollection*/
        if(foundTC == 38 /*GeographyCollection*/)
          return parseGeography(geo, tc, new GeographyCollection());
        break;
      case 42: /*GeometryPoint*/
        if(foundTC == 42 /*GeometryPoint*/)
          return parseGeometry(geo, tc, new GeometryPoint());
        break;
      case 43: /*GeometryMultiPoint*/
        if(foundTC == 43 /*GeometryMultiPoint*/)
          return parseGeometry(geo, tc, new GeometryMultiPoint());
        break;
      case 44: /*GeometryLineString*/
        if(foundTC == 44 /*GeometryLineString*/)
          return parseGeometry(geo, tc, new GeometryLineString());
        break;
      case 45: /*GeometryMultiLineString*/
        if(foundTC == 45 /*GeometryMultiLineString*/)
          return parseGeometry(geo, tc, new GeometryMultiLineString());
        break;
      case 46: /*GeometryPolygon*/
        if(foundTC == 46 /*GeometryPolygon*/)
          return parseGeometry(geo, tc, new GeometryPolygon());
        break;
      case 47: /*GeometryMultiPolygon*/
        if(foundTC == 47 /*GeometryMultiPolygon*/)
          return parseGeometry(geo, tc, new GeometryMultiPolygon());
        break;
      case 48: /*GeometryCollection*/
        if(foundTC == 48 /*GeometryCollection*/)
          return parseGeometry(geo, tc, new GeometryCollection());
        break;
    }
    throw JsonException.withMessage(CharBuffer.append4("GeoJson.parse: expected type = ", type.getName(), ", found type = ", geoType));
  }

  /**
   * Keeps every number of the position, however many there are, each read through
   * JsonValue.getDouble.
   */
  private static PointCoordinates parsePoint(JsonArray array)
  {
    int n = array.length();
    PointCoordinates result = new PointCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(JsonValue.getDouble(array.get(i)));
    return result;
  }

  /**
   * Each ring is read through parseMultiPoint, matching the layout formatPolygon writes.
   */
  private static PolygonCoordinates parsePolygon(JsonArray array)
  {
    int n = array.length();
    PolygonCoordinates result = new PolygonCoordinates(n);
    for(int i = 0; i < n; ++i)
      result.add(parseMultiPoint(JsonValue.getArray(array.get(i))));
    return result;
  }

  /**
   * Without crs the family default is returned. With crs, its type must be name and
   * properties.name must start with EPSG:, or JsonException is thrown; the text after those five
   * characters is parsed as the SRID, so EPSG:3857 gives 3857.
   */
  private static int parseSRID(JsonObject geo, int defaultSRID)
  {
    JsonObject crs = geo.getNullableObject("crs");
    if(crs != null) {
      String crsType = crs.getString("type");
      if(StringOperator.notEqual(crsType, "name"))
        throw JsonException.withMessage(CharBuffer.append3("expected crs type = \"name\", found crs type = \"", crsType, "\""));
      String crsName = crs.getObject("properties").getString("name");
      if(!StringFunction.startsWith(crsName, "EPSG:"))
        throw JsonException.withMessage(CharBuffer.append3("expected crs name with EPSG legacy identifier, found \"", crsName, "\""));
      defaultSRID = SchemaFormat.parseInt(StringFunction.substring(crsName, 5));
    }
    return defaultSRID;
  }
}
