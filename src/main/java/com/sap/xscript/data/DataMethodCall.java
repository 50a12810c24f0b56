/*
 * Checks an argument list against a method's formal parameters and, only when every check passes,
 * pairs the two in a new call object. The counts must match, each formal parameter must find an
 * argument of the same name, and the argument's type must be the formal type.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringOperator;

public class DataMethodCall
{
	/**
	 * Each check throws a DataException with a descriptive message at the first failure. Argument
	 * order does not matter, because arguments are matched by name.
	 */
	public static DataMethodCall apply(final DataMethod method_, final ParameterList parameters_)
	{
		int numFormal = method_.getParameters().length();
		int numActual = parameters_.length();
		
		// Equal counts do not rule out duplicates. For formals (a, b) and arguments (a, a), the
		// counts are 2 and 2, but 'b' is then not found and "Missing value for parameter 'b'." is
		// thrown.
		if(numActual != numFormal)
		{
			throw DataException.withMessage(CharBuffer.append7("Incorrect parameter count for method '", method_.getName(), 
						"': # formal parameters = ", IntFunction.toString(numFormal), ", # actual parameters = ", 
						IntFunction.toString(numActual), "."));
		}
		
		// validate all of the parameters
		for(int p = 0; p < numFormal; p++)
		{
			Parameter formal = method_.getParameters().get(p);
			
			// find the parameter by name
			Parameter actual = null;

			// This is a linear search in which the first argument with a matching name wins; later
			// duplicates are ignored.
			for(int q = 0; q < numActual; q++)
			{
				if(StringOperator.equal(parameters_.get(q).getName(), formal.getName()))
				{
					actual = parameters_.get(q);
					break;
				}
			}			
			
			if(actual == null)
			{
				throw DataException.withMessage(CharBuffer.append3("Missing value for parameter '", formal.getName(), "'."));
			}
			
			DataType formalType = formal.getType();
			DataType actualType;
			
			// A null argument value takes the formal type, so nulls always pass the type check.
			if(actual.getValue() == null)
			{
				actualType = formal.getType();
			}
			else
			{
				actualType = actual.getValue().getDataType();
			}
			
			// Types are compared by reference identity, as in DataEquality.
			if(actualType != formalType)
			{
				throw DataException.withMessage(CharBuffer.append9("Incorrect parameter type for method '", method_.getName(), 
						"' parameter '", formal.getName(), "': formal type = ", formalType.getName(), 
						", actual type = ", actualType.getName(), "."));
			}
		}
		
		// The given list object itself is stored, not a copy, so later changes to it are visible
		// through the call.
		return DataMethodCall._new1(parameters_, method_);
	}
	protected DataMethod method_;

	protected ParameterList parameters_;

	public DataMethod getMethod()
	{
		return method_;
	}

	public ParameterList getParameters()
	{
		return parameters_;
	}

	public void setMethod(final DataMethod value_)
	{
		method_ = value_;
	}

	public void setParameters(final ParameterList value_)
	{
		parameters_ = value_;
	}

	private static DataMethodCall _new1(final ParameterList parameters_, final DataMethod method_)
	{
		DataMethodCall x = new DataMethodCall();
		x.setParameters(parameters_);
		x.setMethod(method_);
		return x;
	}

}
