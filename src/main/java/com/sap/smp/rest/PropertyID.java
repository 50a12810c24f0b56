package com.sap.smp.rest;

@Deprecated
public class PropertyID 
{
	//General constants
	/***
	 * Tag used for the log messages of this library.
	 */
	protected static final String SMP_REST_TAG 				= "SMP_REST" ;
	
	/***
	 * This parameter specifies to set the level for E2E tracing. 
	 * 
	 */
	public static final int TrcLvl_HIGH  					= 0xD9F	;
	
	/***
	 * This parameter specifies to set the level for E2E tracing. 
	 */
	public static final int TrcLvl_MEDIUM  					= 0xA89	;
	
	/***
	 * This parameter specifies to set the level for E2E tracing. 
	 */
	public static final int TrcLvl_LOW  					= 0	;
	
	/***
	 * This parameter specifies to set the level for E2E tracing. 
	 */
	public static final int TrcLvl_NONE  					= 0x80000000	;
}
