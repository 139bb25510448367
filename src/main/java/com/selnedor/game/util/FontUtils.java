/*
 * Scans a fixed list of font directories and maps each font file's name, minus its last extension,
 * to the file's absolute path. enumSysFontNames returns that map's keys, so both methods rescan
 * the directories on every call.
 */
package com.selnedor.game.util;

import java.io.File;
import java.util.HashMap;

public final class FontUtils
{
    public static String[] enumSysFontNames()
    {
        return enumSysFonts().keySet().toArray(new String[0]);
    }

    public static HashMap< String, String> enumSysFonts()
    {
        // Directories are searched in this order, so when two folders hold the same font name, the
        // path from the earlier folder is kept.
        final String[] fontPaths = new String[] { "/system/fonts", "/system/font", "/data/fonts" };

        // Use this hashmap to store font-names/paths as well as tracking font names that have already been found.
        final HashMap< String, String> mapFonts = new HashMap<String, String>();
        
        for (int idx = 0; idx < fontPaths.length; ++idx)
        {
            final String fontSrcDir = fontPaths[idx];
            final File dir = new File(fontSrcDir);
            if (dir.exists())
            {
                final File[] files = dir.listFiles();
                if (files != null)
                {
                    for (final File fontFile: files)
                    {
                        String fontName = fontFile.getName();
                        
                        // Only the text from the last dot onward is dropped, so
                        // "Roboto-Regular.ttf" becomes "Roboto-Regular". A name whose only dot is
                        // at index 0, such as ".hidden", stays whole.
                        final int dotIdx = fontName.lastIndexOf(".");
                        if (dotIdx > 0)
                            fontName = fontName.substring(0, dotIdx);
                        
                        if ((fontName != null) && !mapFonts.containsKey(fontName))
                            mapFonts.put(fontName, fontFile.getAbsolutePath()); 
                    }
                }
            }
        }

        // Returns null rather than an empty map when no directory existed or none held files.
        return mapFonts.isEmpty() ? null : mapFonts;
    }
}
