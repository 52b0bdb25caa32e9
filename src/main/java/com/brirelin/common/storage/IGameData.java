/*
 * Self-typed game-data contract; setLostValues accepts another instance of the same type.
 */
package com.brirelin.common.storage;

public interface IGameData<GD extends IGameData> {

	String getNewVerId();
	String getPrivacyUrl();

	boolean isInitial();

	void setLostValues(GD gameData);
}
