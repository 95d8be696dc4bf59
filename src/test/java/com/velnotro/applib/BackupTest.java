/*
 * Checks that Backup copies a database file under the data directory to a named file in external
 * storage, and copies it back on restore. A known text is written to the database, backed up,
 * overwritten, then restored. Each step is confirmed by polling with Idle.until rather than by
 * reading at once.
 */
package com.velnotro.applib;

import android.os.Environment;

import com.velnotro.hd941.Idle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing or unreadable file reads as empty, so the polling condition stays false
			// instead of throwing.
			return "";
		}
	}

	@Test
	public void backsUpAndRestoresTheDatabase() throws Exception {
		File db = new File(Environment.getDataDirectory(), "data/com.velnotro.hd941/databases/app.db");
		File export = new File(Environment.getExternalStorageDirectory(), "app.db.bak");
		// The databases folder is created first, so that the write below can succeed.
		db.getParentFile().mkdirs();
		Files.write(db.toPath(), "rows v1".getBytes(StandardCharsets.UTF_8));

		Backup.BackupDatabase("data/com.velnotro.hd941/databases/app.db", "app.db.bak");
		Idle.until(() -> "rows v1".equals(read(export)));

		// The database is overwritten so that only a real restore can bring "rows v1" back.
		Files.write(db.toPath(), "broken".getBytes(StandardCharsets.UTF_8));
		Backup.RestroeDatabase("data/com.velnotro.hd941/databases/app.db", "app.db.bak");
		Idle.until(() -> "rows v1".equals(read(db)));
	}
}
