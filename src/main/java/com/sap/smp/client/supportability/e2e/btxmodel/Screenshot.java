package com.sap.smp.client.supportability.e2e.btxmodel;

import org.simpleframework.xml.Root;

/**
 * The screenshot of a TransactionStep. Nothing fills it yet, so it is written as an empty element
 * when set.
 */
@Root(name = "Screenshot")
public class Screenshot {
}
