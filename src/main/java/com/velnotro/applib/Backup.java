/*
 * Copies a database file between the app data directory and external storage on a background
 * thread. BackupDatabase and RestroeDatabase each pack a command and two paths into a BackupData
 * and start a fresh BackupTask. The task's doInBackground picks the copy direction from the
 * command and calls fileCopy. Results are only written to the log, and nothing is returned to the
 * caller of the static methods.
 */
package com.velnotro.applib;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Backup {
	/**
	 * Each instance runs once, so the static entry points create a new one per call, because an
	 * AsyncTask can be executed only once.
	 */
	private static class BackupTask extends AsyncTask<BackupData, Void, Integer> {
		private final static String COMMAND_BACKUP = "backupDatabase";
		/**
		 * Commands are matched with equals() against these constants.
		 */
		private final static String COMMAND_RESTORE = "restoreDatabase";
		
		@Override
		protected Integer doInBackground(BackupData... params) {
			// Holds the value returned by Log.d, which is the count of bytes written to the log.
			// It stays null when the command matches neither constant.
			Integer ret=null;
			BackupData backupData=params[0];
			
			// Both paths are resolved relative to fixed roots: the database path under the data
			// directory and the export path under external storage.
			File dbFile = new File(Environment.getDataDirectory(),backupData.dbFilePath);
			File exportFile = new File(Environment.getExternalStorageDirectory(), backupData.exportFilePath);
			
			if(backupData.command.equals(COMMAND_BACKUP)){
				try{
					fileCopy(dbFile,exportFile);
					ret=Log.d("backup", "success");
				}catch(Exception e){
					e.printStackTrace();
					ret=Log.d("backup", "fail");
				}
			}else if(backupData.command.equals(COMMAND_RESTORE)){
				try{
					fileCopy(exportFile,dbFile);
					ret=Log.d("restore", "success");
				}catch(Exception e){
					e.printStackTrace();
					ret=Log.d("restore", "fail");
				}
			}
			return ret;
		}
		
		/**
		 * Overwrites the second file with the whole first file. A failure to open either file, or
		 * an IOException during the transfer, is printed and thrown to the caller's fail branch.
		 */
		private void fileCopy(File dbFile, File backup) throws IOException {
			FileChannel inChannel = new FileInputStream(dbFile).getChannel();
			FileChannel outChannel = null;
			try {
				outChannel = new FileOutputStream(backup).getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
		}
	}
	
	private static class BackupData {
		private String command;
		private String dbFilePath;
		private String exportFilePath;
		
		private BackupData(String command, String dbFilePath, String exportFilePath){
			this.command=command;
			this.dbFilePath=dbFilePath;
			this.exportFilePath=exportFilePath;
		}
	}

	public static void RestroeDatabase(String dbFilePath, String exportFilePath) {
		new BackupTask().execute(new BackupData(BackupTask.COMMAND_RESTORE, dbFilePath, exportFilePath));
	}	

	public static void BackupDatabase(String dbFilePath, String exportFilePath) {
		new BackupTask().execute(new BackupData(BackupTask.COMMAND_BACKUP, dbFilePath, exportFilePath));
	}
	
}
