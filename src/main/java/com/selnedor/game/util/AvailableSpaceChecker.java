/*
 * Answers free storage space through StatFs, for the data directory or for mounted external
 * storage, in bytes or in whole megabytes.
 */
package com.selnedor.game.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the device's internal (data) and external storage.
 */
public final class AvailableSpaceChecker {

	public enum StorageType {
		Internal,
		External
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// External storage that is not mounted has no space.
	public static long getAvailableSpaceInBytes(StorageType storage_type) {
		if (storage_type == StorageType.External && !isExternalStorageAvailable()) {
			return 0;
		}

		StatFs stat = new StatFs((storage_type == StorageType.External ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory()).getPath());
		// Free blocks times block size: 1000 blocks of 4096 bytes give 4,096,000 bytes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableSpaceInMB(StorageType storage_type) {
		return Bytes2MB(getAvailableSpaceInBytes(storage_type));
	}

	public static long Bytes2MB(long bytes) {
		// Integer division drops the remainder: 4,096,000 bytes give 3 MB.
		return bytes / (1024 * 1024);
	}
}
