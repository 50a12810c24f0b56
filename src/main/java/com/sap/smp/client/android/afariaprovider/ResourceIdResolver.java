/*
 * Looks up Android resource IDs at run time by reflecting over a package's generated R class, so
 * callers name a resource by group and field instead of compiling against R. Both lookups load R
 * from the package stored by setPackageName, or from the context's package while none is stored.
 * They then pick the nested class whose name ends with the wanted group and read a static field
 * from it. Caught reflection failures are logged and turned into a fallback return value instead
 * of being thrown.
 */
package com.sap.smp.client.android.afariaprovider;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class ResourceIdResolver {

	private static final String LOG_TAG = "ResourceIdResolver";

	/**
	 * Constant names are matched against the end of R's nested class names, so they keep those
	 * classes' lowercase spelling.
	 */
	public enum ResourceGroupEnum {
		id, layout, string, drawable, raw, menu, styleable, anim, attr
	}

	/**
	 * Shared by every call in the process; once set it overrides the context's package for all
	 * later lookups.
	 */
	private static String pName = null;

	public static int getResourceId(Context context,
			ResourceGroupEnum resourceGroup, String resourceName) {
		// Returned unchanged when no matching group class exists or a caught exception occurs, so
		// -1 means not found.
		int hResId = -1;

		try {
			// Resolve the app's generated R class by reflection
			Class<?> Res = null;

            if(pName!=null){
                Res = Class.forName(pName + ".R");
            }else{
            	Res = Class.forName(context.getPackageName() + ".R");
            }
			Class<?>[] subClasses = Res.getDeclaredClasses();

			Class<?> hResClass = null;

			Field hResFieldInClass = null;

			// The first nested class whose canonical name ends with the group text wins; for
			// layout that is R.layout.
			for (Class<?> subClass : subClasses) {
				if (subClass.getCanonicalName().endsWith(
						resourceGroup.toString())) {
					hResClass = subClass;
					break;
				}
			}
			if (hResClass != null) {
				hResFieldInClass = hResClass.getField(resourceName);
				// R fields are static, so no instance is passed.
				hResId = hResFieldInClass.getInt(null);
			}

		} catch (SecurityException e) {
			// Each catch only logs, then control falls through to return -1.
			Log.e(LOG_TAG, "exception got in getResourceId() = "
					+ e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "exception got in getResourceId() = "
					+ e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.e(LOG_TAG, "exception got in getResourceId() = "
					+ e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "exception got in getResourceId() = "
					+ e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			Log.e(LOG_TAG, "exception got in getResourceId() = "
					+ e.getMessage(), e);
		}

		return hResId;
	}

	public static int[] getStyleableIds(Context context, String resourceName){
		// Stays null when no styleable class exists or a caught exception occurs.
		int[] returningIds = null;
		
		try {
			Class<?> Res = null;

            if(pName!=null){
                Res = Class.forName(pName + ".R");
            }else{
                Res = Class.forName(context.getPackageName() + ".R");
            }
			
			Class<?>[] subClasses = Res.getDeclaredClasses();

			Class<?> hResClass = null;

			Object fieldValue = null;

			for (Class<?> subClass : subClasses) {
				if(subClass.getCanonicalName().endsWith("styleable")) {
					hResClass = subClass;
					break;
				}
			}
			if (hResClass != null) {
				// A styleable entry is a static int array; each element is read boxed through
				// Array.get and unboxed into a fresh array, so a three-entry styleable yields an
				// int[3].
				fieldValue = hResClass.getField(resourceName).get(null);
				int arrLen = Array.getLength(fieldValue);
				returningIds = new int[arrLen];
				for(int i =0; i < arrLen; i++){
					Integer element = (Integer) Array.get(fieldValue, i);
					returningIds[i] = element;
				}
			}

		}
		catch (ArrayIndexOutOfBoundsException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		} catch (NoSuchFieldException e) {
			Log.e(LOG_TAG, "exception got in getStyleableIds() = "
					+ e.getMessage(), e);
		}

		return returningIds;
	}	

	public static void setPackageName(String packageName) {
		pName = packageName;
	}	
	
}
