/*
 * Operations every page offers: clear its items, report whether it is empty, scroll to the top.
 */
package com.lantatix.page;

public interface PageImpl {
	public void clearAllItem();
	public boolean isEmpty();
	public void top();
}
