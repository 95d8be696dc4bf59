/*
 * Creates a file by path after making any missing parent folders, reporting whether it now exists,
 * and deletes a file by path without reporting the result.
 */
package com.velnotro.applib;

import java.io.File;
import java.io.IOException;

public class UseFile {

	//建立檔案與其上層資料夾
	public static boolean CreateFile(String path){
		File file = new File(path);
		File parent = file.getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
		try {
			// An existing file counts as success, so calling this twice on one path returns true
			// both times.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void DeleteFile(String path){
		new File(path).delete();
	}
}
