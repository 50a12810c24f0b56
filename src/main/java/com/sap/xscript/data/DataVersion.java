package com.sap.xscript.data;

import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.SchemaFormat;

/** This class represents the OData service version, expresed as an integer: 200 for OData v2, 300 for OData v3, etc.  */
public class DataVersion
{
    /**
     * Divides by 100 and keeps one decimal: 400 gives "4.0", 250 gives "2.5".
     */
    public static String format(int version)
    {
        return DoubleFunction.toFixed(version/100.0, 1);
    }

    public static int parse(String version)
    {
        double d = SchemaFormat.parseDouble(version);
        // Multiplies by 100 and truncates toward zero: "4.0" gives 400, "2.999" gives 299.
        return (int)(100.0*d);
    }

    // constants --------------------------------------------------------------

    /** OData v2. */
    public static final int ODATA_V2 = 200;

    /** OData v3. */
    public static final int ODATA_V3 = 300;

    /** OData v4. */
    public static final int ODATA_V4 = 400;
}
