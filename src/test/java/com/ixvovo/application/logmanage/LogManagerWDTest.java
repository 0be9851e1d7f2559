/*
 * Checks that LogWD.writeMsg appends a line to the log file under AppPathInfo.getLogPath() only
 * when the message level's bit is set in LogManagerWD.LOG_SWITCH.
 */
package com.ixvovo.application.logmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerWDTest {

	@Test
	public void writesALineOnlyWhenTheLevelsBitIsOn() throws Exception {
		File log = new File(AppPathInfo.getLogPath(), LogManagerWD.LOG_FILE_NAME);
		log.delete();
		// 4 | 16 = 20 has bits 4 and 16 set but not 2, so level 2 writes nothing and level 16
		// writes one line.
		LogManagerWD.LOG_SWITCH = 4 | 16;
		LogWD.writeMsg(this, 2, "level two");
		assertFalse(log.exists());

		LogWD.writeMsg(this, 16, "level sixteen");
		LogManagerWD.LOG_SWITCH = 0;
		// With the mask at 0 this line must not reach the file, leaving exactly one line.
		LogWD.writeMsg(this, 16, "switched off");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith("[16] LogManagerWDTest: level sixteen"));
	}
}
