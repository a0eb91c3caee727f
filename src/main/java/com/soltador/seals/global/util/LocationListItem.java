/*
 * Lets Location and SalesArea be listed alike through the text getSubtitle returns.
 */
package com.soltador.seals.global.util;

public interface LocationListItem {
	public String getSubtitle();
}
