/*
 * Converts geography and geometry data values to and from GML elements in an XML tree, in both
 * directions. Writing starts at format, which picks a builder by type code; the builders nest
 * g:-prefixed shape elements down to g:pos or g:posList text, and only the outermost shape gets a
 * g:srsName attribute. Reading starts at parse, which checks the element's type attribute against
 * the expected type and then fills a new value through parseGeography or parseGeometry. Those call
 * the parse helpers, which find elements by local name with findAll or findOne and split
 * coordinate text with parseList. The SRS is read only from the outermost shape, because nested
 * calls pass a null value to parseSRS.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NullableString;
import com.sap.xscript.core.ObjectFunction;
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
import com.sap.xscript.data.StringList;
import com.sap.xscript.xml.XmlElement;
import com.sap.xscript.xml.XmlElementList;
import com.sap.xscript.xml.XmlNode;
import com.sap.xscript.xml.XmlNodeList;

/**
 * Format/parse OData geo element.
 */
public abstract class GeoAtom
{
  /**
   * Builds the exception but does not throw it, so each caller writes "throw cannotParse(...)".
   * The message embeds the element's string form for diagnosis.
   */
  private static AtomException cannotParse(XmlElement _gml)
  {
    return AtomException.withMessage(CharBuffer.append2("Cannot parse coordinates from GML element: ", ObjectFunction.toString(_gml)));
  }

  /**
   * Returns a new list that keeps the order of the input but skips zero-length items. Splitting "1
   * 2" on single spaces gives "1", "", "2", and this reduces it to "1", "2".
   */
  private static StringList dropEmpty(StringList _list)
  {
    StringList list2 = new StringList(_list.length());
    int count = _list.length();
    for (int index = 0; index < count; index++)
    {
      String item = _list.get(index);
      if (item.length() != 0)
      {
        list2.add(item);
      }
    }
    return list2;
  }

  /**
   * Walks the tree depth-first, checking the parent before its children, and appends every element
   * whose local name matches. The parent itself can match, and matches keep document order. Only
   * XmlElement children are followed, so text nodes are skipped.
   */
  private static void findAll(XmlElement _parent, String _name, XmlElementList _results)
  {
    if (StringOperator.equal(_parent.getLocalName(), _name))
    {
      _results.add(_parent);
    }
    XmlNodeList children = _parent.getChildNodes();
    int count = children.length();
    for (int index = 0; index < count; index++)
    {
      XmlNode child = children.get(index);
      if (child instanceof XmlElement)
      {
        findAll((XmlElement)child, _name, _results);
      }
    }
  }

  /**
   * Same pre-order search as findAll, but it stops at the first match and returns null when
   * nothing matches. Because the parent is tested first, a parent with the wanted name is returned
   * without looking deeper.
   */
  private static XmlElement findOne(XmlElement _parent, String _name)
  {
    if (StringOperator.equal(_parent.getLocalName(), _name))
    {
      return _parent;
    }
    XmlNodeList children = _parent.getChildNodes();
    int count = children.length();
    for (int index = 0; index < count; index++)
    {
      XmlNode child = children.get(index);
      if (child instanceof XmlElement)
      {
        XmlElement elem2 = findOne((XmlElement)child, _name);
        if (elem2 != null)
        {
          return elem2;
        }
      }
    }
    return null;
  }

  /**
   * Appends one GML shape element for the value under the parent. The isGeography and isGeometry
   * checks pick the branch, and the code then picks the builder. Top-level calls pass false for
   * the last argument so the shape carries its srsName. Collections recurse back into format for
   * each member, so each member also gets its own srsName. A type that no case matches falls
   * through to the AtomException naming the type.
   */
  public static void format(XmlElement _parent, DataValue _value)
  {
    DataType type = _value.getDataType();
    int code = type.getCode();
    if (type.isGeography())
    {
      switch (code)
      {
        case 32:
          {
            GeographyPoint value2 = (GeographyPoint)_value;
            formatPoint(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 33:
          {
            GeographyMultiPoint value2 = (GeographyMultiPoint)_value;
            formatMultiPoint(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 34:
          {
            GeographyLineString value2 = (GeographyLineString)_value;
            formatLineString(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 35:
          {
            GeographyMultiLineString value2 = (GeographyMultiLineString)_value;
            formatMultiLineString(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 36:
          {
            GeographyPolygon value2 = (GeographyPolygon)_value;
            formatPolygon(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 37:
          {
            GeographyMultiPolygon value2 = (GeographyMultiPolygon)_value;
            formatMultiPolygon(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 38:
          {
            GeographyCollection value2 = (GeographyCollection)_value;
            formatMultiGeography(_parent, value2.getGeographies());
            return;
          }
      }
    }
    if (type.isGeometry())
    {
      switch (code)
      {
        case 42:
          {
            GeometryPoint value2 = (GeometryPoint)_value;
            formatPoint(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 43:
          {
            GeometryMultiPoint value2 = (GeometryMultiPoint)_value;
            formatMultiPoint(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 44:
          {
            GeometryLineString value2 = (GeometryLineString)_value;
            formatLineString(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 45:
          {
            GeometryMultiLineString value2 = (GeometryMultiLineString)_value;
            formatMultiLineString(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 46:
          {
            GeometryPolygon value2 = (GeometryPolygon)_value;
            formatPolygon(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 47:
          {
            GeometryMultiPolygon value2 = (GeometryMultiPolygon)_value;
            formatMultiPolygon(_parent, value2.getCoordinates(), value2.getSrsCode(), value2.getSrsName(), false);
            return;
          }
        case 48:
          {
            GeometryCollection value2 = (GeometryCollection)_value;
            formatMultiGeometry(_parent, value2.getGeometries());
            return;
          }
      }
    }
    throw AtomException.withMessage(CharBuffer.append2("GeoAtom.format: unexpected type = ", type.getName()));
  }

  /**
   * Joins the points into one space-separated g:posList text. A separator is added only once the
   * buffer is non-empty, so there is no leading space: two points give "lat1 lon1 lat2 lon2". An
   * empty curve gives a g:posList with empty text.
   */
  private static XmlElement formatCurve(CurveCoordinates _value, int _srsCode)
  {
    CharBuffer buffer = new CharBuffer();
    int count = _value.length();
    for (int index = 0; index < count; index++)
    {
      PointCoordinates value = _value.get(index);
      if (buffer.getLength() != 0)
      {
        buffer.add(' ');
      }
      buffer.append(formatPosText(value, _srsCode));
    }
    return XmlElement.withName("g:posList").addText(buffer.toString());
  }

  /**
   * When _verbose is true the srsName attribute is left out. Nested members pass true so that only
   * the enclosing MultiCurve names the SRS.
   */
  private static void formatLineString(XmlElement _parent, CurveCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:LineString");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    {
      XmlElement elem2 = formatCurve(_value, _srsCode);
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * All members go into a single g:geometryMembers child, in list order. An empty list still
   * writes the g:MultiGeometry and g:geometryMembers elements.
   */
  private static void formatMultiGeography(XmlElement _parent, GeographyValueList _value)
  {
    XmlElement elem = XmlElement.withName("g:MultiGeometry");
    {
      XmlElement elem2 = XmlElement.withName("g:geometryMembers");
      int count = _value.length();
      for (int index = 0; index < count; index++)
      {
        GeographyValue value = _value.get(index);
        // Recursing through format means a member of any geography kind is accepted here,
        // including a nested collection.
        format(elem2, value);
      }
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Geometry counterpart of formatMultiGeography: one g:MultiGeometry wrapping one
   * g:geometryMembers with each member written by format.
   */
  private static void formatMultiGeometry(XmlElement _parent, GeometryValueList _value)
  {
    XmlElement elem = XmlElement.withName("g:MultiGeometry");
    {
      XmlElement elem2 = XmlElement.withName("g:geometryMembers");
      int count = _value.length();
      for (int index = 0; index < count; index++)
      {
        GeometryValue value = _value.get(index);
        format(elem2, value);
      }
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Each curve becomes its own g:LineString under one g:curveMembers. The srsName sits only on the
   * g:MultiCurve.
   */
  private static void formatMultiLineString(XmlElement _parent, MultiCurveCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:MultiCurve");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    {
      XmlElement elem2 = XmlElement.withName("g:curveMembers");
      int count = _value.length();
      for (int index = 0; index < count; index++)
      {
        CurveCoordinates value = _value.get(index);
        // Passing true stops each nested g:LineString from repeating the srsName.
        formatLineString(elem2, value, _srsCode, _srsName, true);
      }
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Each point is written as a full g:Point with its own g:pos under g:pointMembers. Only the
   * g:MultiPoint carries the srsName.
   */
  private static void formatMultiPoint(XmlElement _parent, MultiPointCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:MultiPoint");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    {
      XmlElement elem2 = XmlElement.withName("g:pointMembers");
      int count = _value.length();
      for (int index = 0; index < count; index++)
      {
        PointCoordinates value = _value.get(index);
        formatPoint(elem2, value, _srsCode, _srsName, true);
      }
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Each polygon becomes a g:Polygon under one g:surfaceMembers. The true flag keeps their srsName
   * off so that only the g:MultiSurface has it.
   */
  private static void formatMultiPolygon(XmlElement _parent, MultiPolygonCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:MultiSurface");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    {
      XmlElement elem2 = XmlElement.withName("g:surfaceMembers");
      int count = _value.length();
      for (int index = 0; index < count; index++)
      {
        PolygonCoordinates value = _value.get(index);
        formatPolygon(elem2, value, _srsCode, _srsName, true);
      }
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Produces g:Point containing a single g:pos. The srsName is written only when _verbose is
   * false.
   */
  private static void formatPoint(XmlElement _parent, PointCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:Point");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    {
      XmlElement elem2 = formatPos(_value, _srsCode);
      elem.addElement(elem2);
    }
    _parent.addElement(elem);
  }

  /**
   * Ring 0 becomes g:exterior/g:LinearRing/g:posList. For example, three rings give one g:exterior
   * and one g:interior holding two g:LinearRing children. A polygon with no rings yields an empty
   * g:Polygon, apart from srsName.
   */
  private static void formatPolygon(XmlElement _parent, PolygonCoordinates _value, int _srsCode, String _srsName, boolean _verbose)
  {
    XmlElement elem = XmlElement.withName("g:Polygon");
    if (!_verbose)
    {
      elem.addAttribute("g:srsName", formatSRS(_srsCode, _srsName));
    }
    // first ring is the exterior, any further rings are interior
    {
      int count = _value.length();
      if (count >= 1)
      {
        MultiPointCoordinates mpc = _value.get(0);
        XmlElement elem2 = XmlElement.withName("g:exterior");
        {
          XmlElement elem3 = XmlElement.withName("g:LinearRing");
          {
            XmlElement elem4 = formatPosList(mpc, _srsCode);
            elem3.addElement(elem4);
          }
          elem2.addElement(elem3);
        }
        elem.addElement(elem2);
      }
      // Every ring after the first goes into the same single g:interior element rather than one
      // g:interior per ring.
      if (count >= 2)
      {
        XmlElement elem2 = XmlElement.withName("g:interior");
        for (int index = 1; index < count; ++index)
        {
          MultiPointCoordinates mpc = _value.get(index);
          XmlElement elem3 = XmlElement.withName("g:LinearRing");
          {
            XmlElement elem4 = formatPosList(mpc, _srsCode);
            elem3.addElement(elem4);
          }
          elem2.addElement(elem3);
        }
        elem.addElement(elem2);
      }
    }
    _parent.addElement(elem);
  }

  /**
   * Wraps the shared "first space second" coordinate text in a g:pos element.
   */
  private static XmlElement formatPos(PointCoordinates _value, int _srsCode)
  {
    String text = formatPosText(_value, _srsCode);
    return XmlElement.withName("g:pos").addText(text);
  }

  /**
   * Same joining as formatCurve but over a ring's points, so each ring writes one g:posList such
   * as "lat1 lon1 lat2 lon2 lat3 lon3".
   */
  private static XmlElement formatPosList(MultiPointCoordinates _value, int _srsCode)
  {
    CharBuffer buffer = new CharBuffer();
    int count = _value.length();
    for (int index = 0; index < count; index++)
    {
      PointCoordinates value = _value.get(index);
      if (buffer.getLength() != 0)
      {
        buffer.add(' ');
      }
      buffer.append(formatPosText(value, _srsCode));
    }
    return XmlElement.withName("g:posList").addText(buffer.toString());
  }

  /**
   * The SRS code is accepted but not used, so every position is written as latitude, a space, then
   * longitude, whatever the SRS. The numbers are formatted through DoubleFunction.toString.
   */
  private static String formatPosText(PointCoordinates _value, int _srsCode)
  {
    Ignore.valueOf_int(_srsCode);
    return CharBuffer.append3(DoubleFunction.toString(_value.getLatitude()), " ", DoubleFunction.toString(_value.getLongitude()));
  }

  /**
   * An explicit SRS name is written as given. Otherwise the name is built from the EPSG definition
   * prefix followed by the decimal code, so code 4326 ends in "/4326".
   */
  private static String formatSRS(int _srsCode, String _srsName)
  {
    return (_srsName != null) ? NullableString.getValue(_srsName) : CharBuffer.append2("http://www.opengis.net/def/crs/EPSG/0/", IntFunction.toString(_srsCode));
  }

  /**
   * Reads the required "type" attribute and drops an "Edm." prefix, so "Edm.GeographyPoint" is
   * looked up as "GeographyPoint". If the found code equals the expected one, that code is used
   * directly. Otherwise the element is accepted only in two cases: the expected code is 31 and the
   * found type is a geography, or the expected code is 41 and the found type is a geometry. Any
   * other mismatch, or a found code without a case, ends in an AtomException that names both
   * types.
   */
  public static DataValue parse(XmlElement _parent, DataType _type)
  {
    int code = _type.getCode();
    String typeName = AtomValue.getRequiredAttribute(_parent, "type");
    if (StringFunction.startsWith(typeName, "Edm."))
    {
      typeName = StringFunction.substring(typeName, 4);
    }
    DataType type2 = DataType.forName(typeName);
    boolean found = true;
    int code2 = type2.getCode();
    if (code2 != _type.getCode())
    {
      // try harder...
      found = false;
      if (_type.getCode() == 31 && type2.isGeography())
      {
        found = true;
        // Replacing code with the found code lets parseGeography or parseGeometry choose the
        // concrete shape rather than the expected code.
        code = code2;
      }
      else if (_type.getCode() == 41 && type2.isGeometry())
      {
        found = true;
        code = code2;
      }
    }
    if (found)
    {
      // Switching on the found code picks the concrete value class. The value starts empty and is
      // filled by the helper it is passed to.
      switch (code2)
      {
        case 32:
          return parseGeography(_parent, code, new GeographyPoint());
        case 33:
          return parseGeography(_parent, code, new GeographyMultiPoint());
        case 34:
          return parseGeography(_parent, code, new GeographyLineString());
        case 35:
          return parseGeography(_parent, code, new GeographyMultiLineString());
        case 36:
          return parseGeography(_parent, code, new GeographyPolygon());
        case 37:
          return parseGeography(_parent, code, new GeographyMultiPolygon());
        case 38:
          return parseGeography(_parent, code, new GeographyCollection());
        case 42:
          return parseGeometry(_parent, code, new GeometryPoint());
        case 43:
          return parseGeometry(_parent, code, new GeometryMultiPoint());
        case 44:
          return parseGeometry(_parent, code, new GeometryLineString());
        case 45:
          return parseGeometry(_parent, code, new GeometryMultiLineString());
        case 46:
          return parseGeometry(_parent, code, new GeometryPolygon());
        case 47:
          return parseGeometry(_parent, code, new GeometryMultiPolygon());
        case 48:
          return parseGeometry(_parent, code, new GeometryCollection());
      }
    }
    throw AtomException.withMessage(CharBuffer.append4("GeoAtom.parse: expected type = ", _type.getName(), ", found type = ", typeName));
  }

  /**
   * Sets the coordinates, or the member list, on the given value according to _code and returns
   * that same object. The value is also passed to the parse helpers so that parseSRS can record
   * its SRS code and name on it. An unlisted code raises UndefinedException.
   */
  private static GeographyValue parseGeography(XmlElement _parent, int _code, GeographyValue _value)
  {
    switch (_code)
    {
      case 32:
        ((GeographyPoint)_value).setCoordinates(parsePoint(_parent, _value));
        break;
      case 33:
        ((GeographyMultiPoint)_value).setCoordinates(parseMultiPoint(_parent, _value));
        break;
      case 34:
        ((GeographyLineString)_value).setCoordinates(parseLineString(_parent, _value));
        break;
      case 35:
        ((GeographyMultiLineString)_value).setCoordinates(parseMultiLineString(_parent, _value));
        break;
      case 36:
        ((GeographyPolygon)_value).setCoordinates(parsePolygon(_parent, _value));
        break;
      case 37:
        ((GeographyMultiPolygon)_value).setCoordinates(parseMultiPolygon(_parent, _value));
        break;
      case 38:
        ((GeographyCollection)_value).setGeographies(parseGeographyValueList(_parent));
        break;
      default:
        throw new UndefinedException();
    }
    return _value;
  }

  /**
   * Wraps each child element alone under a new element named like the parent, because parse and
   * the shape helpers look for the shape as a child of the element they receive. Each wrapper is
   * then parsed with code 31, so a member of any geography kind is accepted. The result is cast
   * back to GeographyValue.
   */
  private static GeographyValueList parseGeographyValueList(XmlElement _parent)
  {
    GeographyValueList list = new GeographyValueList();
    XmlElementList items = _parent.getElements();
    int count = items.length();
    for (int index = 0; index < count; index++)
    {
      XmlElement item = items.get(index);
      XmlElement temp = XmlElement.withName(_parent.getName()).addElement(item);
      GeographyValue value = (GeographyValue)parse(temp, DataType.forCode(31));
      list.add(value);
    }
    return list;
  }

  /**
   * Geometry counterpart of parseGeography: fills the given value by code, records the SRS through
   * the helpers, and raises UndefinedException for an unlisted code.
   */
  private static GeometryValue parseGeometry(XmlElement _parent, int _code, GeometryValue _value)
  {
    switch (_code)
    {
      case 42:
        ((GeometryPoint)_value).setCoordinates(parsePoint(_parent, _value));
        break;
      case 43:
        ((GeometryMultiPoint)_value).setCoordinates(parseMultiPoint(_parent, _value));
        break;
      case 44:
        ((GeometryLineString)_value).setCoordinates(parseLineString(_parent, _value));
        break;
      case 45:
        ((GeometryMultiLineString)_value).setCoordinates(parseMultiLineString(_parent, _value));
        break;
      case 46:
        ((GeometryPolygon)_value).setCoordinates(parsePolygon(_parent, _value));
        break;
      case 47:
        ((GeometryMultiPolygon)_value).setCoordinates(parseMultiPolygon(_parent, _value));
        break;
      case 48:
        ((GeometryCollection)_value).setGeometries(parseGeometryValueList(_parent));
        break;
      default:
        throw new UndefinedException();
    }
    return _value;
  }

  /**
   * Same wrapping as parseGeographyValueList, except that members are parsed against code 41 and
   * cast to GeometryValue.
   */
  private static GeometryValueList parseGeometryValueList(XmlElement _parent)
  {
    GeometryValueList list = new GeometryValueList();
    XmlElementList items = _parent.getElements();
    int count = items.length();
    for (int index = 0; index < count; index++)
    {
      XmlElement item = items.get(index);
      XmlElement temp = XmlElement.withName(_parent.getName()).addElement(item);
      GeometryValue value = (GeometryValue)parse(temp, DataType.forCode(41));
      list.add(value);
    }
    return list;
  }

  /**
   * Requires a direct LineString child, or throws. Points are collected in three passes: all pos
   * elements, then posList, then coordinates. Within one call the points are therefore grouped by
   * element kind rather than strictly in document order.
   */
  private static CurveCoordinates parseLineString(XmlElement _parent, DataValue _values)
  {
    XmlElement elem = _parent.getElement("LineString");
    if (elem == null) throw cannotParse(_parent);
    CurveCoordinates list = new CurveCoordinates();
    parseSRS(elem, _values);
    // note: supported gml elements are pos, posList or coordinates
    for (int pass = 1; pass <= 3; ++pass)
    {
      String role;
      if (pass == 1) role = "pos";
      else if (pass == 2) role = "posList";
      else role = "coordinates";
      XmlElementList items = new XmlElementList();
      findAll(elem, role, items);
      int itemCount = items.length();
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
      {
        XmlElement item = items.get(itemIndex);
        StringList values = parseList(item.getText());
        int count = values.length();
        // Values must come in pairs. Text such as "1 2 3" leaves an unpaired value and fails for
        // that element.
        if (count % 2 != 0) throw cannotParse(item);
        for (int index = 0; index < count; index += 2)
        {
          // The first value of each pair is set as Y and the second as X, so "10 20 30 40" yields
          // (Y=10, X=20) then (Y=30, X=40).
          PointCoordinates pc = new PointCoordinates(2);
          pc.setY(SchemaFormat.parseDouble(values.get(index)));
          pc.setX(SchemaFormat.parseDouble(values.get(index + 1)));
          list.add(pc);
        }
      }
    }
    return list;
  }

  /**
   * Turning every comma into a space lets "1,2 3,4" and "1 2 3 4" both split into four tokens.
   * dropEmpty removes the blanks left by runs of separators such as ", ".
   */
  private static StringList parseList(String _text)
  {
    // ... may be separated by commas and/or spaces
    _text = StringFunction.replaceAll(_text, ",", " ");
    return dropEmpty(StringList.split(_text, " "));
  }

  /**
   * Requires a MultiCurve child and reads its SRS. Every LineString found anywhere under it is
   * then parsed on its own.
   */
  private static MultiCurveCoordinates parseMultiLineString(XmlElement _parent, DataValue _values)
  {
    XmlElement elem0 = _parent.getElement("MultiCurve");
    if (elem0 == null) throw cannotParse(_parent);
    MultiCurveCoordinates list = new MultiCurveCoordinates();
    parseSRS(elem0, _values);
    {
      // One scratch element is reused as a parent. Its children are cleared and set to exactly one
      // LineString before each call, because parseLineString only looks for a direct LineString
      // child.
      XmlElement elem = XmlElement.withName(elem0.getName());
      XmlElementList elems = new XmlElementList();
      findAll(elem0, "LineString", elems);
      int count = elems.length();
      for (int index = 0; index < count; index++)
      {
        XmlElement elem2 = elems.get(index);
        elem.getChildNodes().clear();
        elem.getChildNodes().add(elem2);
        // A null value makes parseSRS skip the member, so only the outer MultiCurve's srsName ends
        // up on the result.
        CurveCoordinates item = parseLineString(elem, null);
        list.add(item);
      }
    }
    return list;
  }

  /**
   * Collects point pairs from all pos, posList and coordinates elements under the MultiPoint, in
   * that pass order, into one flat list. An odd token count in any element aborts the parse.
   */
  private static MultiPointCoordinates parseMultiPoint(XmlElement _parent, DataValue _values)
  {
    XmlElement elem = _parent.getElement("MultiPoint");
    if (elem == null) throw cannotParse(_parent);
    MultiPointCoordinates list = new MultiPointCoordinates();
    parseSRS(elem, _values);
    // note: supported gml elements are pos, posList or coordinates
    for (int pass = 1; pass <= 3; ++pass)
    {
      String role;
      if (pass == 1) role = "pos";
      else if (pass == 2) role = "posList";
      else role = "coordinates";
      XmlElementList items = new XmlElementList();
      findAll(elem, role, items);
      int itemCount = items.length();
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
      {
        XmlElement item = items.get(itemIndex);
        StringList values = parseList(item.getText());
        int count = values.length();
        if (count % 2 != 0)
        {
          throw cannotParse(item);
        }
        for (int index = 0; index < count; index += 2)
        {
          PointCoordinates pc = new PointCoordinates(2);
          pc.setY(SchemaFormat.parseDouble(values.get(index)));
          pc.setX(SchemaFormat.parseDouble(values.get(index + 1)));
          list.add(pc);
        }
      }
    }
    return list;
  }

  /**
   * Applies the same scratch-parent method as parseMultiLineString to every Polygon below the
   * MultiSurface. The null value keeps the member polygons from overwriting the SRS.
   */
  private static MultiPolygonCoordinates parseMultiPolygon(XmlElement _parent, DataValue _values)
  {
    XmlElement elem0 = _parent.getElement("MultiSurface");
    if (elem0 == null) throw cannotParse(_parent);
    MultiPolygonCoordinates list = new MultiPolygonCoordinates();
    parseSRS(elem0, _values);
    {
      XmlElement elem = XmlElement.withName(elem0.getName());
      XmlElementList elems = new XmlElementList();
      findAll(elem0, "Polygon", elems);
      int count = elems.length();
      for (int index = 0; index < count; index++)
      {
        XmlElement elem2 = elems.get(index);
        elem.getChildNodes().clear();
        elem.getChildNodes().add(elem2);
        PolygonCoordinates item = parsePolygon(elem, null);
        list.add(item);
      }
    }
    return list;
  }

  /**
   * findOne searches the whole of _parent rather than only the Point element, and prefers pos over
   * coordinates. Exactly two tokens are required, first set as Y and second as X. A missing Point,
   * a missing position element or any other token count all end in cannotParse.
   */
  private static PointCoordinates parsePoint(XmlElement _parent, DataValue _values)
  {
    XmlElement elem = _parent.getElement("Point");
    if (elem != null)
    {
      parseSRS(elem, _values);
      XmlElement pos = findOne(_parent, "pos");
      if (pos == null)
      {
        pos = findOne(_parent, "coordinates");
      }
      if (pos != null)
      {
        StringList values = parseList(pos.getText());
        int count = values.length();
        if (count == 2)
        {
          PointCoordinates pc = new PointCoordinates(2);
          pc.setY(SchemaFormat.parseDouble(values.get(0)));
          pc.setX(SchemaFormat.parseDouble(values.get(1)));
          return pc;
        }
      }
    }
    throw cannotParse(_parent);
  }

  /**
   * Every LinearRing below the Polygon becomes one ring, in document order, whether it sits under
   * an exterior or an interior element. At least one ring must be present. A ring with no position
   * elements still adds an empty point list.
   */
  private static PolygonCoordinates parsePolygon(XmlElement _parent, DataValue _values)
  {
    XmlElement elem = _parent.getElement("Polygon");
    if (elem == null) throw cannotParse(_parent);
    PolygonCoordinates list = new PolygonCoordinates();
    parseSRS(elem, _values);
    XmlElementList elems = new XmlElementList();
    findAll(elem, "LinearRing", elems);
    if (elems.length() == 0) throw cannotParse(_parent);
    int ringCount = elems.length();
    for (int ringIndex = 0; ringIndex < ringCount; ringIndex++)
    {
      XmlElement elem2 = elems.get(ringIndex);
      MultiPointCoordinates mpc = new MultiPointCoordinates();
      // note: supported gml elements are pos, posList or coordinates
      for (int pass = 1; pass <= 3; ++pass)
      {
        String role;
        if (pass == 1) role = "pos";
        else if (pass == 2) role = "posList";
        else role = "coordinates";
        XmlElementList items = new XmlElementList();
        findAll(elem2, role, items);
        int itemCount = items.length();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
        {
          XmlElement item = items.get(itemIndex);
          StringList values = parseList(item.getText());
          int count = values.length();
          if (count % 2 != 0) throw cannotParse(item);
          for (int index = 0; index < count; index += 2)
          {
            PointCoordinates pc = new PointCoordinates(2);
            pc.setY(SchemaFormat.parseDouble(values.get(index)));
            pc.setX(SchemaFormat.parseDouble(values.get(index + 1)));
            mpc.add(pc);
          }
        }
      }
      list.add(mpc);
    }
    return list;
  }

  /**
   * Acts only when a value is given and srsName is present and non-empty; otherwise the value's
   * SRS is left unchanged. Both the derived code and the original name string are stored on the
   * value.
   */
  private static void parseSRS(XmlElement _parent, DataValue _values)
  {
    if (_values != null)
    {
      String srsName = _parent.getAttribute("srsName");
      if (srsName != null && srsName.length() != 0)
      {
        int srsCode = -1;
        try
        {
          // take the trailing digits of the srs string, or the whole string if it is all digits
          int n = srsName.length();
          // Scans from the end for the last non-digit and parses what follows it. For example,
          // ".../EPSG/0/4326" stops at the final '/' and yields 4326.
          for (int i = n - 1; i >= 0; --i)
          {
            char ch = srsName.charAt(i);
            if (ch < '0' || ch > '9')
            {
              srsCode = SchemaFormat.parseInt(StringFunction.substring(NullableString.getValue(srsName), i + 1));
              break;
            }
          }
          // The -1 sentinel stays set only when the loop found no non-digit. An all-digit name
          // such as "4326" is then parsed whole.
          if (srsCode == -1)
          {
            srsCode = SchemaFormat.parseInt(NullableString.getValue(srsName));
          }
        }
        catch (RuntimeException ex)
        {
          Ignore.valueOf_object(ex);
          // Any parse failure, including a name that ends in a non-digit, is reported as an
          // AtomException that shows the element, and the underlying exception is discarded.
          throw AtomException.withMessage(CharBuffer.append2("Invalid srsName (cannot determine srsCode): ", ObjectFunction.toString(_parent)));
        }
        // The SRS fields are set through whichever of the two value hierarchies the object belongs
        // to. A value of any other kind is left untouched.
        if (_values instanceof GeographyValue)
        {
          GeographyValue values2 = (GeographyValue)_values;
          values2.setSrsCode(srsCode);
          values2.setSrsName(srsName);
        }
        else if (_values instanceof GeometryValue)
        {
          GeometryValue values2 = (GeometryValue)_values;
          values2.setSrsCode(srsCode);
          values2.setSrsName(srsName);
        }
      }
    }
  }

  // declare geo elements
  private static final String COORDINATES = "coordinates";
  private static final String EXTERIOR = "exterior";
  private static final String LINEAR_RING = "LinearRing";
  private static final String LINE_STRING = "LineString";
  private static final String MULTI_CURVE = "MultiCurve";
  private static final String MULTI_LINE_STRING = "MultiLineString";
  private static final String MULTI_POINT = "MultiPoint";
  private static final String MULTI_POLYGON = "MultiPolygon";
  private static final String MULTI_SURFACE = "MultiSurface";
  private static final String POINT = "Point";
  private static final String POLYGON = "Polygon";
  private static final String POS = "pos";
  private static final String POS_LIST = "posList";
  private static final String SRS_NAME = "srsName";
}
