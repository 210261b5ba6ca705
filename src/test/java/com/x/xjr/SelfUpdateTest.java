/*
 * Checks the self-update: a new host serves an update folder listing versions 2 and 3, and the app
 * downloads the highest to update.apk in its files dir, checks its md5 and offers it with
 * UpgradeDialog, whose OK sends an install intent. offerUpdates must run before launch, since it
 * replaces the host with one serving the temporary folder.
 */
package com.x.xjr;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.KeyEvent;

import com.x.xjr.dialog.UpgradeDialog;
import com.x.xjr.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelfUpdateTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file the app saves a downloaded update to, which both tests read.
     */
    private final File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");

    /**
     * Gives the md5 as 32 lowercase hex digits; signum 1 keeps a set top bit from making the
     * number negative, and %032x puts back leading zeros.
     */
    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /**
     * An update folder offering versions 3 and 2; the md5 named for version 3 is given.
     */
    private void offerUpdates(String md5OfV3) throws Exception {
        // Both APKs hold known text, so the test can tell which one was saved.
        File dir = folder.newFolder("upgrade");
        Files.write(new File(dir, "v2.apk").toPath(), "version 2".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "v3.apk").toPath(), "version 3".getBytes(StandardCharsets.UTF_8));
        // Each entry gives its iver, its URL under the update folder, and its md5; version 2
        // always gets its true md5.
        String json = "[{\"iver\":2,\"url\":\"${server}/update/upgrade/v2.apk\",\"md5\":\"" + md5("version 2".getBytes(StandardCharsets.UTF_8)) + "\"},"
                + "{\"iver\":3,\"url\":\"${server}/update/upgrade/v3.apk\",\"md5\":\"" + md5OfV3 + "\"}]";
        Files.write(new File(dir, "sf_001.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The first host's server is stopped, and a new host over the temporary root serves the
        // update files.
        host.server.stop();
        host = new Host(folder.getRoot());
        // the package manager reads the APK as signed like the installed app
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.x.xjr";
        archive.signatures = new Signature[]{new Signature("0a0b")};
        // The archive and the installed package both get the same signature; setting only one of
        // them would make the two disagree.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.x.xjr").signatures = new Signature[]{new Signature("0a0b")};
    }

    private void launchAndWaitForTheCheck() throws Exception {
        host.launch();
        // Polls up to 40 times, 50 ms apart, about two seconds in all, settling each time, until a
        // dialog appears.
        for (int i = 0; i < 40 && host.dialogs().isEmpty(); i++) {
            Thread.sleep(50);
            host.settle();
        }
    }

    @Test
    public void theHighestVersionIsDownloadedAndItsDialogStartsTheInstaller() throws Exception {
        // The md5 is given in upper case, so the match ignores case.
        offerUpdates(md5("version 3".getBytes(StandardCharsets.UTF_8)).toUpperCase());
        launchAndWaitForTheCheck();
        // Version 3 is saved rather than 2, since its iver is the higher one.
        assertEquals("version 3", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(host.dialogs().get(0) instanceof UpgradeDialog);

        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // host.otherApps records intents sent to other apps; the first is the installer view with
        // the APK MIME type and the saved file's path.
        Intent install = host.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void anApkWhoseMd5DoesNotMatchIsNotOffered() throws Exception {
        // With a wrong md5 for version 3 the file is still saved, but no dialog appears.
        offerUpdates(md5("something else".getBytes(StandardCharsets.UTF_8)));
        launchAndWaitForTheCheck();
        assertEquals("version 3", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(host.dialogs().isEmpty());
    }
}
