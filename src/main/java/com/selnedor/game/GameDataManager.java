/*
 * Unpacks zip archives stored in the app's assets into a target directory, then records the
 * package version in a ".ready" marker file there. copyAssetsToInternalStorage checks the marker
 * through assetsAlreadyCopied. It then walks the asset tree with copyFileOrDir, which hands each
 * leaf asset to copyFile to be unpacked as a zip. m_targetBasePath and m_buffer are set only for
 * the length of one copy, which is why the public methods are synchronized.
 */
package com.selnedor.game;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GameDataManager
{
	/**
	 * Compared case-insensitively with the first line of the marker file.
	 */
	private final String packageVersion;
	private static final String markerFileName = ".ready";
	private IFilesExtractionObserver m_extractionObserver;
	private String m_targetBasePath = "";
	private AssetManager m_assetManager;
	/**
	 * Allocated at 1024 bytes for one copy run and released afterwards, so copyFile must only run
	 * inside copyAssetsToInternalStorage.
	 */
	private byte[] m_buffer = null;

	public GameDataManager(IFilesExtractionObserver observer, String packageVersion, AssetManager assets)
	{
		m_extractionObserver = observer;
		m_assetManager = assets;
		this.packageVersion = packageVersion;
	}

	/**
	 * Returns true only when the marker exists and its first line equals packageVersion, ignoring
	 * case. An unreadable or empty marker reads as "0".
	 */
	public synchronized boolean assetsAlreadyCopied(String absoluteBasePath)
	{
		boolean result = false;
		File marker = new File(getMarkerFilePath(absoluteBasePath));
		if (marker.exists() == true)
		{
			String version = getInstalledPackageVersion(absoluteBasePath);
			if (version.equalsIgnoreCase(packageVersion) == true)
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Each asset is read as a zip archive. Failures are printed and answered with false.
	 */
	private boolean copyFile(String filename)
	{
		try
		{
			File targetRoot = new File(m_targetBasePath);
			// Canonical paths resolve ".." and links. For example, an entry "../x" under root
			// /d/files resolves to /d/x, which does not start with /d/files and is skipped.
			String targetRootCanon = targetRoot.getCanonicalPath();

			// The asset stream gets a 512 KiB read buffer.
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(m_assetManager.open(filename), 512 * 1024));
			try
			{
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null)
				{
					String file_name = m_targetBasePath + "/" + entry.getName();
					File destFile = new File(file_name);
					if (targetRootCanon.isEmpty() == false)
					{
						String targetFileCanon = destFile.getCanonicalPath();
						if (targetFileCanon.startsWith(targetRootCanon) == false)
						{
							// skip entries that would land outside the target directory
							continue;
						}
					}
					if (entry.isDirectory() == false)
					{
						File parentDir = destFile.getParentFile();
						if (parentDir.exists() == false)
						{
							parentDir.mkdirs();
						}
						OutputStream out = new FileOutputStream(file_name);
						try
						{
							int bytesRead;
							// read() returns -1 at the end of the current entry, so only this
							// entry's bytes are written.
							while ((bytesRead = in.read(m_buffer)) != -1)
							{
								out.write(m_buffer, 0, bytesRead);
							}
							out.flush();
						}
						finally
						{
							out.close();
						}
						// The observer hears once per regular file written, never for directories
						// or skipped entries.
						m_extractionObserver.onFileExtracted();
					}
					else
					{
						destFile.mkdirs();
					}
				}
			}
			finally
			{
				in.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private boolean copyFileOrDir(String path)
	{
		try
		{
			// AssetManager.list returns an empty array for a file, so every leaf asset is treated
			// as a zip archive.
			String assets[] = m_assetManager.list(path);
			if (assets.length == 0)
			{
				return copyFile(path);
			}
			else
			{
				String fullPath = m_targetBasePath + "/" + path;
				File dir = new File(fullPath);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				for (int i = 0; i < assets.length; ++i)
				{
					String p;
					// The root path "" gets no prefix. For example, "" plus "a.zip" gives "a.zip",
					// while "data" plus "a.zip" gives "data/a.zip".
					if (path.equals(""))
					{
						p = "";
					}
					else
					{
						p = path + "/";
					}

					// The walk stops at the first failure and returns false. Files already
					// extracted stay on disk.
					if (copyFileOrDir(p + assets[i]) == false)
					{
						return false;
					}
				}
			}
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	private void deleteFileOrDir(File file)
	{
		if (file != null)
		{
			if (file.isDirectory())
			{
				String[] children = file.list();
				if (children != null)
				{
					for (String child : children)
					{
						deleteFileOrDir(new File(file, child));
					}
				}
			}
			file.delete();
		}
	}

	private final String getInstalledPackageVersion(String absoluteBasePath)
	{
		// "0" is returned when the path is null, the marker is missing or unreadable, or its first
		// line is empty.
		String result = "0";
		if (absoluteBasePath == null)
		{
			return result;
		}
		try
		{
			InputStream inputStream = new FileInputStream(getMarkerFilePath(absoluteBasePath));
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader bufferedreader = new BufferedReader(inputreader);
			String noteLine = bufferedreader.readLine();
			if (noteLine != null && noteLine.isEmpty() == false)
			{
				result = noteLine;
			}
			bufferedreader.close();
		}
		catch (FileNotFoundException e)
		{
			// the default version is returned
		}
		catch (IOException e)
		{
			// the default version is returned
		}
		return result;
	}

	private String getMarkerFilePath(String absoluteBasePath)
	{
		return absoluteBasePath + "/" + markerFileName;
	}

	/**
	 * Creates the marker and its parent directories if needed, then overwrites the marker with the
	 * version and no newline. Errors are swallowed, so an unwritten marker makes the next check
	 * fail and the copy run again.
	 */
	private final void saveInstalledPackageVersion(String absoluteBasePath, String version)
	{
		if (version == null)
		{
			return;
		}
		try
		{
			File markerFile = new File(getMarkerFilePath(absoluteBasePath));
			if (markerFile.exists() == false)
			{
				File markerDirectory = markerFile.getParentFile();
				if (markerDirectory != null && markerDirectory.exists() == false)
				{
					markerDirectory.mkdirs();
				}
				markerFile.createNewFile();
			}
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(markerFile));
			try
			{
				osw.write(version);
			}
			finally
			{
				osw.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// the marker is left unwritten
		}
		catch (IOException e)
		{
			// the marker is left unwritten
		}
	}

	/**
	 * Returns true only when a copy ran and succeeded, false when the current version was already
	 * present or the copy failed. The marker is written last and only after a whole copy, so an
	 * interrupted or failed copy is retried on the next run.
	 */
	public synchronized boolean copyAssetsToInternalStorage(String absoluteBasePath, String assetsFileFullName)
	{
		boolean result = false;
		if (assetsAlreadyCopied(absoluteBasePath) == false)
		{
			m_targetBasePath = absoluteBasePath;
			final int bufferSize = 1024;
			m_buffer = new byte[bufferSize];
			// A null name becomes "", the assets root, so the whole asset tree is walked.
			String assetsFile = "";
			if (assetsFileFullName != null)
			{
				assetsFile = assetsFileFullName;
			}
			result = copyFileOrDir(assetsFile);
			m_buffer = null;
			if (result)
			{
				saveInstalledPackageVersion(absoluteBasePath, packageVersion);
			}
		}
		return result;
	}
}
