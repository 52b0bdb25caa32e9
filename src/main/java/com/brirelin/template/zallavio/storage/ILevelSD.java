/*
 * Per-level saved state: finished flag, replay, download status, progress.
 */
package com.brirelin.template.zallavio.storage;

public interface ILevelSD {
	boolean isFinnished();

	void replay();

	boolean isNotDownloaded();

	float getProgress();
}
