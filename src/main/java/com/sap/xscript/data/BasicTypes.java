/*
 * Holds the fixed table of basic data types, built once when the class loads and reached through
 * getSingleton. myInit fills a DataTypeList indexed by numeric type code, then derives a
 * name-keyed DataTypeMap from it, and create stores both in a new instance. byCode reads the list
 * after a range check, while byName reads the map. Both views hold the same DataType objects, so a
 * type found by code and by name is one instance.
 */
package com.sap.xscript.data;

class BasicTypes
{
    private BasicTypes()
    {
    }

    public DataType byCode(int code)
    {
        DataTypeList list = getList();
        // Codes outside 0 to length-1, such as byCode(-1), return null without touching the list;
        // codes inside the range that were never set, such as 17, yield whatever getNullable holds
        // for that slot.
        return code >= 0 && code < list.length() ? list.getNullable(code) : null;    
    }
    
    public DataType byName(String name)
    {
        // Looks up the map built in myInit, whose keys are the names passed to DataType.getBasic
        // there, such as "unsignedInt" for code 15.
        return getMap().get(name);
    }
    
    private DataTypeList getList()
    {
        return list;
    }
    
    private DataTypeMap getMap()
    {
        return map;
    }
    
    public static BasicTypes getSingleton()
    {
        return singleton;
    }
    
    /**
     * Builds a fresh instance on every call; only the one assigned to singleton during class
     * initialisation is shared. Each set index must match the code given to getBasic, because
     * byCode finds a type by its slot while the type carries its own code.
     */
    public static BasicTypes myInit()
    {
        DataTypeList list = new DataTypeList();
        // The set calls are not in ascending order (50 comes before 1), so a type's slot depends
        // only on its index argument; codes such as 17, 28 to 30 and 51 to 59 are left unset.
        list.set(0, DataType.getBasic(0, "unknown"));
        list.set(50, DataType.getBasic(50, "object"));
        list.set(1, DataType.getBasic(1, "string"));
        list.set(2, DataType.getBasic(2, "binary"));
        list.set(3, DataType.getBasic(3, "boolean"));
        list.set(4, DataType.getBasic(4, "char"));
        list.set(5, DataType.getBasic(5, "byte"));
        list.set(6, DataType.getBasic(6, "short"));
        list.set(7, DataType.getBasic(7, "int"));
        list.set(8, DataType.getBasic(8, "long"));
        list.set(9, DataType.getBasic(9, "integer"));
        list.set(10, DataType.getBasic(10, "decimal"));
        list.set(11, DataType.getBasic(11, "float"));
        list.set(12, DataType.getBasic(12, "double"));
        list.set(13, DataType.getBasic(13, "unsignedByte"));
        list.set(14, DataType.getBasic(14, "unsignedShort"));
        list.set(15, DataType.getBasic(15, "unsignedInt"));
        list.set(16, DataType.getBasic(16, "unsignedLong"));
        list.set(18, DataType.getBasic(18, "GuidValue"));
        list.set(19, DataType.getBasic(19, "ByteStream"));
        list.set(20, DataType.getBasic(20, "CharStream"));
        list.set(21, DataType.getBasic(21, "StreamLink"));
        list.set(60, DataType.getBasic(60, "List"));
        list.set(22, DataType.getBasic(22, "LocalDate"));
        list.set(23, DataType.getBasic(23, "LocalTime"));
        list.set(24, DataType.getBasic(24, "LocalDateTime"));
        list.set(25, DataType.getBasic(25, "GlobalDateTime"));
        list.set(26, DataType.getBasic(26, "DayTimeDuration"));
        list.set(27, DataType.getBasic(27, "YearMonthDuration"));
        list.set(31, DataType.getBasic(31, "GeographyValue"));
        list.set(32, DataType.getBasic(32, "GeographyPoint"));
        list.set(34, DataType.getBasic(34, "GeographyLineString"));
        list.set(36, DataType.getBasic(36, "GeographyPolygon"));
        list.set(33, DataType.getBasic(33, "GeographyMultiPoint"));
        list.set(35, DataType.getBasic(35, "GeographyMultiLineString"));
        list.set(37, DataType.getBasic(37, "GeographyMultiPolygon"));
        list.set(38, DataType.getBasic(38, "GeographyCollection"));
        list.set(41, DataType.getBasic(41, "GeometryValue"));
        list.set(42, DataType.getBasic(42, "GeometryPoint"));
        list.set(44, DataType.getBasic(44, "GeometryLineString"));
        list.set(46, DataType.getBasic(46, "GeometryPolygon"));
        list.set(43, DataType.getBasic(43, "GeometryMultiPoint"));
        list.set(45, DataType.getBasic(45, "GeometryMultiLineString"));
        list.set(47, DataType.getBasic(47, "GeometryMultiPolygon"));
        list.set(48, DataType.getBasic(48, "GeometryCollection"));
        list.set(49, DataType.getBasic(49, "Edm.PrimitiveType"));
        list.set(80, DataType.getBasic(80, "DataPath"));
        list.set(81, DataType.getBasic(81, "PathExpression"));
        list.set(82, DataType.getBasic(82, "AnnotationPath"));
        list.set(84, DataType.getBasic(84, "NavigationPath"));
        list.set(83, DataType.getBasic(83, "StructuralPath"));
        list.set(85, DataType.getBasic(85, "DynamicPath"));

        DataTypeMap map = new DataTypeMap();
        int n = list.length();
        // Walks every slot in code order and copies each non-null type into the map under its own
        // name, so unset codes leave no map entry.
        for(int i = 0; i < n; i ++)
        {
            DataType dt = list.getNullable(i);
            if(dt != null)
            {
                map.set(dt.getName(), dt);
            }
        }
        return create(list, map); 
    }
    
    private void setList(DataTypeList value)
    {
        list = value;
    }
    
    private void setMap(DataTypeMap value)
    {
        map = value;
    }

    private static BasicTypes create(DataTypeList list, DataTypeMap map)
    {
        BasicTypes result = new BasicTypes();
        result.setList(list);
        result.setMap(map);
        return result;
    }

    private DataTypeList list;
    private DataTypeMap map;
    /**
     * Assigned by myInit during class initialisation, so the table is complete before any caller
     * can reach getSingleton.
     */
    private static BasicTypes singleton = myInit();
}
