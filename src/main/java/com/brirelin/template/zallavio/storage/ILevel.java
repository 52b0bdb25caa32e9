/*
 * Declares what a level must supply: its background string.
 */
package com.brirelin.template.zallavio.storage;

public interface ILevel {
	String getBg();
}
