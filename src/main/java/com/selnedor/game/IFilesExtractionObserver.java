package com.selnedor.game;

/**
 * Told after each file that GameDataManager unpacks.
 */
public interface IFilesExtractionObserver
{
	/**
	 * Called once for each unpacked file, so callers can count calls.
	 */
	void onFileExtracted();
}
