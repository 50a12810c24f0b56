/*
 * Probes once, in the static initializer, whether the elapsed time meter class can be loaded, and
 * caches the answer in a constant.
 */
package com.sap.smp.client.httpc;

/**
 * Tells whether the optional elapsed time meter library is on the class path. The check runs once.
 */
final class ETMChecker {

	private static final boolean ETM_PRESENT;

	static {
		boolean present;
		try {
			// forName also initializes the class; a failure there is a LinkageError and also
			// counts as absent.
			Class.forName("com.sap.smp.client.etm.ElapsedTimeMeter");
			present = true;
		} catch (final ClassNotFoundException e) {
			present = false;
		} catch (final LinkageError e) {
			present = false;
		}
		ETM_PRESENT = present;
	}

	private ETMChecker() {
	}

	static boolean isETMPresent() {
		return ETM_PRESENT;
	}
}
