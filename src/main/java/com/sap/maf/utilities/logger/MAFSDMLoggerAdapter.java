package com.sap.maf.utilities.logger;

import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Vector;

/**
 * Adapter for com.sap.mobile.lib.supportability.SDMLogger to IMAFLogger interface.
 * 
 * 
 * @see {@link IMAFLogger}
 */
@Deprecated
public class MAFSDMLoggerAdapter implements IMAFLogger 
{
	/** The name of the supported SDM Logger class and package **/
	private final static String supportedSDMLoggerClass = "com.sap.mobile.lib.supportability.SDMLogger";
	
	/** The supported version of SDM. **/
	private final static String supportedSDMVersion     = "2.2.1";
	
	
	/**
	 * The SDM Logger implementation
	 */
	private Object sdmLogger = null;
		
	
	/** HashMap containing all methods provided by SDMLogger. This map is also used
	 *  to cache method instances for improved performance.
	 */
	private volatile HashMap<String, Method> sdmClassMethods;
	
	
	//
	//	Getter
	//		
	
	public static String getSupportedSDMLoggerClass()
	{
		// Fully qualified name that the no-argument constructor loads by reflection.
		return supportedSDMLoggerClass;
	}
	
	
	/**
	 * Only reported to callers; nothing in this class checks the loaded logger against this
	 * version.
	 */
	public static String getSupportedSDMVersion()
	{
		return supportedSDMVersion;
	}
	
	
	/**
	 * Constructor. Searching and instantiating a supported {@link SDMLogger} instance.
	 * @throws MAFLoggerImplementationNotFoundException 
	 */
	public MAFSDMLoggerAdapter() throws MAFLoggerImplementationNotFoundException
	{
		try
		{
			// Any failure here, whether the class can't be found, has no accessible no-argument
			// constructor, or fails while being created, is rethrown as
			// MAFLoggerImplementationNotFoundException.
			Class<?> sdmLoggerClass = Class.forName(supportedSDMLoggerClass);
			this.sdmLogger = sdmLoggerClass.newInstance();			
			initializeMethodCache(sdmLoggerClass.getDeclaredMethods());
		}
		catch (Exception e)
		{
			throw new MAFLoggerImplementationNotFoundException(e);
		}
	}	
	
	
	/**
	 * Creates a {@link MAFSDMLoggerAdapter} wrapping an existing {@link SDMLogger} instance.
	 * @param sdmLogger the existing SDMLogger instance
	 */
	public MAFSDMLoggerAdapter(Object sdmLogger)
	{
		// The cache is built from the runtime class of the given object, so the keys follow that
		// class and not the declared SDMLogger type.
		this.sdmLogger = sdmLogger;		
		initializeMethodCache(sdmLogger.getClass().getDeclaredMethods());	
	}
	
	
	/** This method initializes all {@link Method} instances for SDMLogger implementation
	 *  so that it is used as a simple method cache to improve the overall performance 
	 *  for all method calls.
	 */
	private void initializeMethodCache(Method[] methods)
	{
		// Initialize HashMap keyed by method signature
		sdmClassMethods = new HashMap<String, Method>();
		
		// Only methods declared directly on the logger class are cached, because
		// getDeclaredMethods skips inherited ones; a method the logger only inherits has no key,
		// and calls to it fall through to the default result.
		for(Method method : methods)
		{
			// Build string representation for the method signature e.g. - methodName(int,java.lang.String)
			StringBuilder sb = new StringBuilder();
			sb.append(method.getName()).append('(');
			
			Type[] params = method.getGenericParameterTypes();
			
			for (int j = 0; j < params.length; j++) 
			{
				String name;
				
				// Plain classes and primitives are named by getName, for example
				// "java.lang.String" or "int"; other reflective types, such as generic ones, fall
				// back to their toString form.
				if(params[j] instanceof Class)
				{
					name = ((Class<?>)params[j]).getName();
				}
				else
				{
					name = params[j].toString();
				}
				
				// Check for "varargs" parameter
				if(method.isVarArgs() && (j == (params.length-1)))
				{
					// This turns a trailing "[]" in the last parameter's name into "..." so that a
					// varargs method gets a key in that form.
					name = name.replaceFirst("\\[\\]$", "...");
				}
				sb.append(name);
				
				// A comma goes only between parameters, so a method with no parameters gets a key
				// like "canLog()".
				if (j < (params.length - 1))
				{
					sb.append(',');
				}
			}
			sb.append(')');			
			// A key looks like "d(java.lang.String,java.lang.String,java.lang.Throwable)" or
			// "setLogLevel(int)". The lookup strings in the logging methods below must match this
			// form exactly, down to the fully qualified names and the commas without spaces.
			sdmClassMethods.put(sb.toString(), method);
		}
	}
	
	
	/**Indicates whether log entries are created.
	 *  @return true, if SDMLogger's log entries are created, else false
	 */
	@Override
	public boolean canLog()
	{
		boolean result = false;
		
		try
		{
			// If the key is missing, get returns null and invoke throws a NullPointerException.
			// That is caught below, so a missing method, an invocation failure or an unexpected
			// return type all come back as false.
			result = ((Boolean)sdmClassMethods.get("canLog()").invoke(sdmLogger)).booleanValue();
		}
		catch (Exception e)
		{
			// Stop creating log entries if method is not implemented.
		}		
		return result;
	}
	
	
	/**
	 * Sets the log level.
	 */
	@Override
	public void setLogLevel(int level)
	{
		try
		{
			// The int is boxed for invoke, and reflection unboxes it again to match the int
			// parameter in the key.
			sdmClassMethods.get("setLogLevel(int)").invoke(sdmLogger, level);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	/**
	 *  Gets the log level.
	 */
	@Override
	public int getLogLevel()
	{
		int logLevel = 0;
		
		try
		{
			// Any failure, including a missing method or a result that is not an Integer, leaves
			// the level at 0.
			logLevel = ((Integer)sdmClassMethods.get("getLogLevel()").invoke(sdmLogger)).intValue();
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
		return logLevel;
	}
	
	
	@Override
	public void p(String tag, String msg)
	{
		try
		{
			// Every logging call below follows the same rule: if the signature is absent or the
			// call throws, the exception is swallowed and nothing is logged, so logging never
			// propagates an error to the caller.
			sdmClassMethods.get("p(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}

	
	@Override
	public void p(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("p(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}
	

	@Override
	public void d(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("d(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public void d(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}
	

	@Override
	public void d(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public void d(String tag, String msg, Throwable tr, String location)
	{	
		try
		{
			sdmClassMethods.get("d(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}
	
	
	@Override
	public void e(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("e(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public void e(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}
	

	@Override
	public void e(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void e(String tag, String msg, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("e(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void i(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("i(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public void i(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void i(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void i(String tag, String msg, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("i(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void v(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("v(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public void v(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void v(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void v(String tag, String msg, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("v(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, String msg, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void w(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("w(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void wtf(String tag, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}
	

	@Override
	public void wtf(String tag, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}
	
	
	@Override
	public void wtf(String tag, String msg)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void wtf(String tag, String msg, String location)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.String)").invoke(sdmLogger, tag, msg, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void wtf(String tag, String msg, Throwable tr)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable)").invoke(sdmLogger, tag, msg, tr);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void wtf(String tag, String msg, Throwable tr, String location)
	{
		try
		{
			sdmClassMethods.get("wtf(java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public void setHeaderData(String osVersion, String appName,	String appVersion, String thirdParty, String hwVersion,	String user, String timezone, String language, String baseUrl)
	{	
		try
		{
			// The key lists nine String parameters in the same order as the arguments passed
			// below; the two must stay in step.
			sdmClassMethods.get("setHeaderData(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String)").invoke
				(
					sdmLogger, osVersion, appName, appVersion, thirdParty, hwVersion, user, timezone, language, baseUrl
				);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}


	@Override
	public boolean logsFullLocation()
	{
		boolean result = false;
		
		try
		{
			// Falls back to false when the method is missing or the call fails.
			result = ((Boolean)sdmClassMethods.get("logsFullLocation()").invoke(sdmLogger)).booleanValue();
			
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}
		return result;
	}


	@Override
	public void logFullLocation(boolean logFullLocation)
	{
		try
		{
			sdmClassMethods.get("logFullLocation(boolean)").invoke(sdmLogger, logFullLocation);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}		
	}


	@Override
	public void log(int level, String tag, String msg, Throwable tr, String location)
	{
		try
		{
			// The level is boxed to Integer for invoke, and reflection unwraps it for the int
			// parameter.
			sdmClassMethods.get("log(int,java.lang.String,java.lang.String,java.lang.Throwable,java.lang.String)").invoke(sdmLogger, level, tag, msg, tr, location);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}

	
	@Override
	public void cleanUp(int threshold)
	{
		try
		{
			// Any failure is swallowed, so no cleanup happens if the method is missing.
			sdmClassMethods.get("cleanUp(int)").invoke(sdmLogger, threshold);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
	}

	
	@Override
	public void terminate()
	{
		try
		{
			// Any failure is swallowed, so the wrapped logger may be left running if the method is
			// missing.
			sdmClassMethods.get("terminate()").invoke(sdmLogger);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}

	
	@Override
	public boolean logsToAndroid()
	{
		boolean result = false;
		
		try
		{
			// Falls back to false when the method is missing or the call fails.
			result = ((Boolean)sdmClassMethods.get("logsToAndroid()").invoke(sdmLogger)).booleanValue();
			
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
		return result;
	}
	

	@Override
	public void logToAndroid(boolean doIt)
	{
		try
		{
			sdmClassMethods.get("logToAndroid(boolean)").invoke(sdmLogger, doIt);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}	
	}


	@Override
	public Vector<?> getLogElements(int threshold)
	{
		Vector vector = null;
		
		try
		{
			// A missing method, a failed call or a result that is not a Vector all return null,
			// not an empty Vector; callers must handle null.
			vector = (Vector)sdmClassMethods.get("getLogElements(int)").invoke(sdmLogger, threshold);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
		return vector;
	}

	
	@Override
	public Vector<?> getLogElementsByTag(String aTag)
	{
		Vector vector = null;
		
		try
		{
			// Returns null, not an empty Vector, on any failure.
			vector = (Vector)sdmClassMethods.get("getLogElementsByTag(java.lang.String)").invoke(sdmLogger, aTag);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented
		}
		return vector;
	}

	
	@Override
	public Vector<?> getLogElementsByTimeStamp(long start, long end)
	{
		Vector vector = null;
		
		try
		{
			// Both longs are boxed for invoke. Returns null on any failure.
			vector = (Vector)sdmClassMethods.get("getLogElementsByTimeStamp(long,long)").invoke(sdmLogger, start, end);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}
		return vector;
	}


	@Override
	public Vector<?> getLogElementsByPID(long pID)
	{
		Vector vector = null;
		
		try
		{
			// Returns null on any failure.
			vector = (Vector)sdmClassMethods.get("getLogElementsByPID(long)").invoke(sdmLogger, pID);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}
		return vector;
	}


	@Override
	public Vector<?> getLogElementsByCorrelationId(String correlationId)
	{
		Vector vector = null;
		
		try
		{
			// Returns null on any failure.
			vector = (Vector)sdmClassMethods.get("getLogElementsByCorrelationId(java.lang.String)").invoke(sdmLogger, correlationId);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}
		return vector;
	}


	@Override
	public void write(Writer writer)
	{		
		try
		{
			// The cached signature takes a java.io.BufferedWriter. If the Writer given is not a
			// BufferedWriter, invoke throws IllegalArgumentException, which is caught here, so
			// nothing is written.
			sdmClassMethods.get("write(java.io.BufferedWriter)").invoke(sdmLogger, writer);
		} 
		catch (Exception e)
		{
			// Stop any further action if method is not implemented			
		}
	}
	
	
	/**
	 * These non-critical logging switches have no effect on the wrapped logger.
	 */
	@Override
	public void enableNonCriticalLogging(){
		// No implementation
	}
	
	
	@Override
	public void disableNonCriticalLogging(){
		// No implementation
	}
	
	
	/**
	 * Always reports false, because enabling has no effect.
	 */
	@Override
	public boolean isNonCriticalLoggingEnabled(){
		// No implementation
		return false;
	}
	
	
	/**
	 *  Gets the {@link SDMLogger} instance wrapped by this adapter
	 *  @return the wrapped {@link SDMLogger} instance
	 */
	public Object getSDMLoggerAsObject()
	{
		// Returns the wrapped instance itself, either the one created here or the one passed to
		// the constructor.
		return sdmLogger;
	}
}
