/*
 * Checks that writeProperty changes one key of a properties file and keeps the keys already
 * written.
 */
package com.jalbenex.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writingOnePropertyKeepsTheOthers() throws Exception {
        // The conf directory does not exist in the fresh temporary folder, so the test passes only
        // if the first write creates it.
        File config = new File(folder.getRoot(), "conf/app.properties");
        FileUtils.writeProperty(config, "theme", "dark");
        FileUtils.writeProperty(config, "font", "18");
        assertEquals("dark", FileUtils.readProperty(config, "theme"));
        assertEquals("18", FileUtils.readProperty(config, "font"));
    }
}
