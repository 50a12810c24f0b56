package com.sap.xscript.data;

//- ABOUT THIS CLASS -----------------------------------------------------------
/*
 * A value of unknown data type.
 */

//- IMPLEMENTATION -------------------------------------------------------------

class UnknownValue extends DataValue
{
  //- PROPERTIES --- (OVERRIDE/PUBLIC) ---------------------------------------------

  @Override
  public DataType getDataType()
  {
    // Code 0 identifies the unknown data type.
    return DataType.forCode(0);
  }

  //- METHODS --- (OVERRIDE/PUBLIC) ------------------------------------------------

  @Override
  public String toString()
  {
    // The string is fixed JSON-like text, because there is no value to print.
    return ("{\"@type\":\"UnknownValue\"}");
  }

  //- CONSTRUCTORS ---- (PUBLIC) ---------------------------------------------------

  public UnknownValue() {};
}

//- END OF FILE ----------------------------------------------------------------
