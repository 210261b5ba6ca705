/*
 * Checks that MainActivity.takeScreenShoot empties the target folder and writes one non-empty PNG
 * of the given view there, returning that file.
 */
package com.x.xjr;

import com.x.xjr.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class ScreenshotTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFolderIsEmptiedAndHoldsOnePngOfTheScreen() throws Exception {
        MainActivity main = host.launch();
        File dir = folder.newFolder("shots");
        // A stray file is placed first; it must be gone afterwards, since the folder then lists
        // only the shot.
        assertTrue(new File(dir, "old.txt").createNewFile());
        File shot = main.takeScreenShoot(dir.getPath(), main.getWindow().getDecorView());
        assertArrayEquals(new File[]{shot}, dir.listFiles());
        assertTrue(shot.getName().endsWith(".png"));
        assertTrue(shot.length() > 0);
    }
}
