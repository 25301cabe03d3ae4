/*
 * Text digests come from CharUtil.stringToMD5, while file digests are computed here by streaming
 * the file through a MessageDigest in 8 KB blocks and hex-encoding the 16-byte result.
 */
package com.altetro.jlibs.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of text and files, as lowercase hex.
 */
public class CryptUtil {

    public static String toMD5(String text) {
        return CharUtil.stringToMD5(text);
    }

    public static String get32MD5LowerCase(String text) {
        return toMD5(text);
    }

    /**
     * The MD5 of the file's bytes, or null when it cannot be read.
     */
    public static String getMd5ByFile(java.io.File file) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // At end of stream read returns -1, which stops the loop; each block updates the
                // digest with only the n bytes actually read.
                while ((n = in.read(buf)) > 0) {
                    md5.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking keeps negative bytes from printing as sign-extended ints, so byte -1
                // becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            // Unreadable files and a missing MD5 algorithm both give null.
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
