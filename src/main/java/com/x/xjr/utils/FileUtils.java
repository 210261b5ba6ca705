/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, so the file is never held in memory whole,
 * and formats the digest as lower-case hex through HexUtils.
 */
package com.x.xjr.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Hex MD5 of the file's bytes, null when it can't be read.
     */
    public static String getMd5OfFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return HexUtils.toHex(digest.digest());
        } catch (Exception e) {
            // A missing file, a read error or an unavailable algorithm all give null instead of an
            // exception.
            return null;
        }
    }
}
