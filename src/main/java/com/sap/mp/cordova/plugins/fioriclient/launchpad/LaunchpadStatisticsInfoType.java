package com.sap.mp.cordova.plugins.fioriclient.launchpad;

/*
 * Enums for the infotype of stopLoadTimer
 * Enum with enum usage:
 * Results in a string value when you call toString on it. This string is used in the Usage:
 * 		e.g. LaunchpadStatisticsInfoType.SUCCESS.toString()
 * LaunchpadStatisticsInfoType can be recognized from a string:
 * 		e.g. LaunchpadStatisticsInfoType.recognize("success")
 *
 */
public enum LaunchpadStatisticsInfoType { 
	
    /**
     * The strings, not the constant names, are what recognize matches and what is sent as the
     * i_result value.
     */
    SUCCESS("success"),
    INTERRUPTED("interrupt"),
    FAILED("fail"),
    UNDEFINED("undefined"); //required by recognize

    private final String name;
    
    /**
     * Matching ignores case, e.g. "FAIL" gives FAILED; a null name throws NullPointerException.
     */
    public static LaunchpadStatisticsInfoType recognize(String name) {    
    	
    	for (LaunchpadStatisticsInfoType t : LaunchpadStatisticsInfoType.values()) { //loop through the values
    	    if (t.toString().toLowerCase().equals(name.toLowerCase())) { //compare the strings
    	        return t; //return the right enum
    	    }
    	} 

    	//if nothing matched, return UNDEFINED
    	return UNDEFINED;
    }
    
    private LaunchpadStatisticsInfoType(final String name) {
        this.name = name; //associate the string with the value
    }
    
    public String toString() { //set the string of the enum
    	return name; 
    }
}
