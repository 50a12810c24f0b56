/*
 * Empty package-private abstract class with no members.
 */
package com.sap.xscript.data;

abstract class DataPart2
{
}
