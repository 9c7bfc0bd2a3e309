/*
 * Checks the error-string table and the log writer. Code lookups give English by default and
 * Chinese after initErrorChinese(). The log drops debug lines until setDebug(true), ends each line
 * with CRLF, and rotates by size into numbered files up to the set count.
 */
package zennovik.cti.jcom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTIErrorLogTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test public void errorStringsInEnglishThenChinese() {
        CTIError err = new CTIError();
        assertEquals("not exist", err.getErrorString(13));
        assertEquals("timeout", err.getErrorString(2014));   // codes wrap at 2000
        err.initErrorChinese();
        assertEquals("不存在", err.getErrorString(13));
        assertEquals("普通错误", err.getErrorString(7));
    }

    @Test public void logWritesDebugOnlyWhenAskedAndRotates() throws Exception {
        File f = new File(dir.getRoot(), "t.log");
        CTILog log = new CTILog(f.getPath());
        log.debug("M", "hidden");
        log.notify("M", "shown");
        assertTrue(Files.readString(f.toPath()).endsWith(" INF: M: shown\r\n"));
        log.setDebug(true);
        // With a 100-byte cap, twenty debug lines force several rotations; a count of 3 yields
        // copies .0 to .2 and never .3.
        log.setMaxLogSize(100);
        log.setMaxLogCount(3);
        for (int i = 0; i < 20; i++)
            log.debug("M", "line " + i);
        log.close();
        String last = Files.readString(f.toPath()) + Files.readString(new File(f.getPath() + ".0").toPath());
        assertTrue(last, last.contains(" DBG: M: line 19\r\n") && !last.contains("hidden"));
        assertTrue(new File(f.getPath() + ".2").exists());
        assertFalse(new File(f.getPath() + ".3").exists());
    }
}
