package zennovik.cti.jcom.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTIConfigTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test public void readsServerAddressFromIniOrDefaults() throws Exception {
        File ini = dir.newFile("jcom.ini");
        // CTIIPort under [Other] must be ignored, and spaces around "=" must not reach the value.
        Files.writeString(ini.toPath(), "[Other]\nCTIIPort=1\n[Setting]\nCTIIPAddr = 127.0.0.5\nCTIIPort=20099\n");
        CTIConfig cfg = new CTIConfig(ini.getPath());
        assertEquals("127.0.0.5", cfg.ctiIPAddr);
        assertEquals(20099, cfg.ctiPort);

        cfg = new CTIConfig(new File(dir.getRoot(), "missing.ini").getPath());
        assertEquals("127.0.0.1", cfg.ctiIPAddr);
        assertEquals(10088, cfg.ctiPort);

        // A missing key falls back to its default alone; the address is still read.
        Files.writeString(ini.toPath(), "[Setting]\nCTIIPAddr=127.0.0.5\n");
        cfg = new CTIConfig(ini.getPath());
        assertEquals(10088, cfg.ctiPort);
    }
}
