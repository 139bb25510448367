/*
 * Backs up a config XML file and its companion .md5 file through the Android backup framework.
 * onCreate registers the nested helper only if a string resource naming the save-file prefix
 * exists. On backup, the helper compares the config file's last-modified time with the one saved
 * in the old state. If they differ or no state exists, it gzips each existing file into an entity
 * keyed by its file name and records the new time. On restore, each matching entity is unzipped
 * into a file with a "_temp" suffix, and the state records that temp file's time.
 */
package com.selnedor.game.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.content.Context;
import android.content.res.Resources;
import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GameBackupAgent extends BackupAgentHelper {
  // A key to uniquely identify the set of backup data
  static final String CONFIG_FILES_BACKUP_KEY = "spooky_cfg_backup";
  
  static final String TAG = "com.selnedor.game.util.GameBackupAgent";

  @Override public void onCreate() {
    super.onCreate();
    
    // The resource is looked up by name at run time. If the app defines no such string, resId is
    // ID_NULL, no helper is added, and nothing is backed up or restored under
    // CONFIG_FILES_BACKUP_KEY.
    int resId = getResources().getIdentifier("APP_PREFIX_FOR_SAVE_FILES", "string", getPackageName());
    if (resId != Resources.ID_NULL) {
    	String saveFilesPrefix = getResources().getString(resId);
	    GameConfigBackupHelper cfgBkHelper = new GameConfigBackupHelper(this, saveFilesPrefix);
	    addHelper(CONFIG_FILES_BACKUP_KEY, cfgBkHelper);	      
    }
  }
  
  /**
   * mFiles holds the file names, which double as entity keys, with the config file at
   * CONFIG_FILE_IDX and its .md5 file at CONFIG_MD5_FILE_IDX.
   */
  class GameConfigBackupHelper implements BackupHelper {

	    private static final String TAG = "GameConfigBackupHelper";
	    private static final boolean DEBUG = false;

	    private Context mContext;
	    private String mAppPrefix;
	    private String[] mFiles;
	    private File mFilesDir;
	    
	    private static final String TEMP_POSTFIX = "_temp";


	    private static final String FILE_NAME_BASE = "config_saved";
	    private static final String FILE_EXT = ".xml";
	    private static final String MD5_EXT = ".md5";
	    
	    private static final int CONFIG_FILE_IDX = 0;
	    private static final int CONFIG_MD5_FILE_IDX = 1;
	    
	    public GameConfigBackupHelper(Context ctx, String prefix) {
	    	
	    	// A non-empty prefix gets an underscore, so "game" gives "game_config_saved.xml" and
	    	// "game_config_saved.md5". An empty prefix yields plain "config_saved.xml".
	    	mAppPrefix = (false == prefix.isEmpty()) ? prefix + "_" : prefix;
	    	
	      mContext = ctx;
	      mFilesDir = ctx.getFilesDir();
	     
	      mFiles = new String[] {
	    		mAppPrefix + FILE_NAME_BASE + FILE_EXT,
	    		mAppPrefix + FILE_NAME_BASE + MD5_EXT
	      		};
	    }
	    
	    /**
	     * The state file holds one long: the config file's last-modified time, which performBackup
	     * reads back on the next run. A failed write is only printed.
	     */
	    private void writeLastModifiedDate(ParcelFileDescriptor newState, long lastModifiedDate) {
			FileOutputStream outputStream = new FileOutputStream(newState.getFileDescriptor());
			DataOutputStream out = new DataOutputStream(outputStream);
			try {
				out.writeLong(lastModifiedDate);
			} catch (IOException e) {
				e.printStackTrace();
			}	    	
	    }
	    
	    /**
	     * Inserts TEMP_POSTFIX before the last extension, so "game_config_saved.xml" becomes
	     * "game_config_saved_temp.xml". Names without a dot come back unchanged.
	     */
	    String applyTempNameSuffix(String fn) {
	    	int idx = fn.lastIndexOf('.');
	    	if (idx != -1) {
			    String ext = fn.substring(idx);
			    fn = fn.substring(0, idx) + TEMP_POSTFIX + ext;
		    }
		    
		    return fn;
	    }
	    
	    boolean isKeyInList(String key, String[] list) {
	    	for(String s : list) {
	    		if(s.equals(key)) {
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    
	    /*
	     * Compare the last-modified date of the config file against
	     * the one stored in the old state.
	     */
		@Override
		public void performBackup(ParcelFileDescriptor oldStateDescriptor, 
	    		BackupDataOutput dataOutput, ParcelFileDescriptor newStateDescriptor) {
			
			// Only the config file's time is compared, so a change to the .md5 file alone does not
			// trigger a backup.
			boolean backup = true;

			FileInputStream fileInputStream = new FileInputStream(oldStateDescriptor.getFileDescriptor());
			DataInputStream inputStream = new DataInputStream(fileInputStream);
			long oldStateLastModifiedDate = 0;
			
			long [] lastModifiedDates = new long[mFiles.length]; 
			String[] absolutePaths = new String[mFiles.length]; 
			
			for(int i = 0; i < mFiles.length; ++i) {
				File file = new File(mFilesDir, mFiles[i]);
				absolutePaths[i] = file.getAbsolutePath();
				lastModifiedDates[i] = file.lastModified();
			}
			
			try {
				// readLong throws when the old state holds no data, as on the first backup, and
				// the catch treats that as needing a backup.
				oldStateLastModifiedDate = inputStream.readLong();
				if(oldStateLastModifiedDate != lastModifiedDates[CONFIG_FILE_IDX]) {
					// old and new states are different, we need to perform backup
					backup = true;
				} else {
					backup = false;
				}
			} catch (IOException e) {
				// No previous state, so we need to perform backup anyway
				backup = true;
			}
			
			if (backup) {
				performBackup_checked(oldStateDescriptor, dataOutput, newStateDescriptor, absolutePaths, mFiles);				
			}    	
	    }

	    /**
	     * Checks its arguments, then, for each file that exists, reads it fully into memory, gzips
	     * it and writes it as one entity under the matching key. Missing files produce no entity.
	     * Compression or output errors are only printed, while IO errors while reading a file are
	     * rethrown as RuntimeException.
	     */
	    void performBackup_checked(ParcelFileDescriptor oldStateDescriptor, BackupDataOutput dataOutput, ParcelFileDescriptor newStateDescriptor, String[] files, String[] keys) {
	        if (files.length == 0) {
	            return;
	        }

	        // performBackup passes getAbsolutePath() results, so its calls satisfy this check.
	        for (String file : files) {
	            if (file.charAt(0) != '/') {
	                throw new RuntimeException("files must have all absolute paths: " + file);
	            }
	        }
	        
	        if(files.length != keys.length) {
	        	throw new RuntimeException("files.length=" + files.length + " keys.length=" + keys.length);
	        }

	        // the new state descriptor is required
	        if (oldStateDescriptor != null) {
	            oldStateDescriptor.getFileDescriptor();
	        }
	        FileDescriptor newStateFd = newStateDescriptor.getFileDescriptor();
	        if (newStateFd == null) {
	            throw new NullPointerException();
	        }

	        for (int i = 0; i < files.length; ++i) {
	            File fileEntry = new File(mFilesDir, mFiles[i]);

	            try {
	                if (fileEntry.exists() && fileEntry.isFile()) {
	                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                    DataOutputStream fileOut = new DataOutputStream(baos);
	                    // Copies the file byte by byte into baos, so the whole file is held in
	                    // memory before compression.
	                    try (InputStream infile = new BufferedInputStream(new FileInputStream(fileEntry)))
	                    {
		  	              
		                    int byteData;
		                    while ((byteData = infile.read()) != -1)
		                    {
		                      fileOut.writeByte(byteData);
		                    }
		                
	                    }
	                    finally {
	                    	fileOut.close();
	                    	baos.close();
	                    }
	              
	  				    try {
	  					    // compress
	  					    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  					    GZIPOutputStream gzipOutStrm = new GZIPOutputStream(bos);
	  					    byte[] buf = baos.toByteArray();
	  					    try {
	  					        gzipOutStrm.write(buf, 0, buf.length);
	  					    } finally {
	  					        // The gzip stream must be closed before bos is read, so the
	  					        // trailer is included. The entity size written is the compressed
	  					        // length.
	  					        gzipOutStrm.close();
	  					    }
	  					    bos.close();
	  					
	  					    byte[] bytes = bos.toByteArray();
	  					    int size = bytes.length;
	  					
	                        dataOutput.writeEntityHeader(keys[i], size);
	                        dataOutput.writeEntityData(bytes, size);
	  				    } catch (Exception e) {
	  					    e.printStackTrace();
	  				    }
	                
	                    // The recorded time comes from the config file only, matching what
	                    // performBackup compares against.
	                    if(i == CONFIG_FILE_IDX) {
	  					    writeLastModifiedDate(newStateDescriptor, fileEntry.lastModified());
	  				    }	                
	                }
	            } catch(FileNotFoundException e) {
	            	throw new RuntimeException("Backup failed: " + e.getMessage());
	            } catch (IOException e) {
	            	throw new RuntimeException("Backup failed: " + e.getMessage());
	            }
	        }
	    }
	    
		/**
		 * Entities whose keys are not in mFiles are ignored. Restored data never overwrites the
		 * live files; key "x.xml" is written to "x_temp.xml" in the files directory.
		 */
		@Override
		public void restoreEntity(BackupDataInputStream data) {

			String fn = data.getKey();
			
	       	// Only restore entities whose key is one of mFiles.
			if(isKeyInList(fn, mFiles)) {
				File f = new File(mFilesDir, applyTempNameSuffix(fn));
				f.getParentFile().mkdirs();
													
			    int size = data.size();
			    // An entity of size zero creates no file.
			    if (size > 0)
			    {
			    	byte[] buf = new byte[size];
					FileOutputStream fout = null;

			        try {
			    	    data.read(buf, 0, size);
			    	    // decompress
			    	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    	    try {
					        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
					        GZIPInputStream gzip = new GZIPInputStream(bis);
					        try {
						        byte[] data_buf = new byte[256];
						        int len;
						        // Reads 256-byte chunks until the gzip stream returns -1 at its
						        // end.
						        while ((len=gzip.read(data_buf)) >= 0) {
							        baos.write(data_buf, 0, len);
						        }
					        } finally {
						        gzip.close();
						        bis.close();
					        }
			    	    } finally {
			    	        baos.close();
			    	    }

						fout = new FileOutputStream(f);
									
						// Writing starts only after full decompression, so a corrupt archive
						// throws first and no temp file is opened.
						fout.write(baos.toByteArray());
				    } catch (IOException e) {
					    e.printStackTrace();
				    }
				    finally {
					    if(fout != null) {
						    try {
							    fout.close();
						    } catch (IOException e) {
							    e.printStackTrace();
						    }
					    }
			        }
		  	    }
		    }
	    }

	    @Override
	    public void writeNewStateDescription(ParcelFileDescriptor newState) {
		    // the restored config file is written with the temp suffix, see restoreEntity()
		    File file = new File(mFilesDir, applyTempNameSuffix(mFiles[CONFIG_FILE_IDX]));
		    long lastModifiedDate = file.lastModified();
		    writeLastModifiedDate(newState, lastModifiedDate);
	    }
  }
}
