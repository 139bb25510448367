/*
 * Decides whether a fixed number of bytes fits on the device and which directory to use for it. It
 * compares necessary_space with the free space AvailableSpaceChecker reports for internal and
 * external storage. External storage counts only when WRITE_EXTERNAL_STORAGE is granted and the
 * storage is available, and then it means the external cache directory. Internal storage means the
 * app's files directory. getPathOnStorage prefers external storage, and getStorageTypeByPath maps
 * those same paths back to a storage type.
 */
package com.selnedor.game.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageHelper {
    private final Context context;
    /**
     * Required size in bytes. Every check uses a strict less-than, so free space exactly equal to
     * this value counts as not enough.
     */
    private final long necessary_space;

    public StorageHelper(Context context, long necessary_space)
    {
        this.context = context;
        this.necessary_space = necessary_space;
    }

    public final long getNecessarySpace()
    {
        return necessary_space;
    }

    /**
     * True when either storage has room: the first step takes the internal result, the second ORs
     * in the external one. For example, internal false and external true gives true.
     */
    public final boolean isNecessarySpaceAvailable()
    {
        // Internal check
        boolean result = true;
        result = result && isEnoughSpaceOnInternalStorage();
        result = result || isEnoughSpaceOnExternalStorage();
        return result;
    }

    /**
     * Tries external first and falls back to internal. If external has room but
     * getExternalCacheDir returns null, the internal path is still offered when it has room; null
     * means neither storage fits.
     */
    public final String getPathOnStorage()
    {
        if (isEnoughSpaceOnExternalStorage()) {
            String tmpPath = getPathOnExternalStorage();
            if (tmpPath != null) {
                return tmpPath;
            }
            if (isEnoughSpaceOnInternalStorage()) {
                return getPathOnInternalStorage();
            }
            return null;
        }
        if (isEnoughSpaceOnInternalStorage()) {
            return getPathOnInternalStorage();
        }
        return null;
    }

    /**
     * Compares case-insensitively against the two paths getPathOnStorage can return, external
     * first. It returns null for a null path or one that matches neither; a null external path
     * never matches.
     */
    public final AvailableSpaceChecker.StorageType getStorageTypeByPath(String path)
    {
        if (path == null) {
            return null;
        }
        if (path.equalsIgnoreCase(getPathOnExternalStorage())) {
            return AvailableSpaceChecker.StorageType.External;
        }

        if (path.equalsIgnoreCase(getPathOnInternalStorage())) {
            return AvailableSpaceChecker.StorageType.Internal;
        }
        return null;
    }

    public final boolean isEnoughSpaceOnInternalStorage()
    {
        // Example: with necessary_space 100 and exactly 100 bytes free, this returns false.
        return (necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.Internal));
    }

    public final boolean isEnoughSpaceOnExternalStorage()
    {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We do not have permissions
            result = false;
        } else if (AvailableSpaceChecker.isExternalStorageAvailable()) {
            result = (necessary_space < AvailableSpaceChecker.getAvailableSpaceInBytes(AvailableSpaceChecker.StorageType.External));
        }
        return result;
    }

    public final String getPathOnInternalStorage()
    {
        return context.getFilesDir().getAbsolutePath();
    }

    public final String getPathOnExternalStorage()
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We do not have permissions
            return null;
        }

        if (!AvailableSpaceChecker.isExternalStorageAvailable()) {
            return null;
        }

        // getExternalCacheDir can return null, for instance when the storage is not mounted, and
        // then no external path is offered.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return null;
    }
}
