/*
 * Empty interface; implementing it adds only the type.
 */
package com.brirelin.common;

public interface IMarkerDoNotProguarded {
}
