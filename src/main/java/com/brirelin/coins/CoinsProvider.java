/*
 * Empty interface; it declares no methods for implementers.
 */
package com.brirelin.coins;

public interface CoinsProvider {
}
