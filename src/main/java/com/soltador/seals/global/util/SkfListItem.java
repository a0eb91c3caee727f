/*
 * Gives SkfListArrayAdapter each row's title and the drawable name for its thumbnail.
 */
package com.soltador.seals.global.util;

public interface SkfListItem {
	public String getMenuTitle();
	public String getMenuImage();
}
