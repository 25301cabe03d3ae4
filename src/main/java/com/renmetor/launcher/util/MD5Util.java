/*
 * Produces MD5 digests as hexadecimal text, either from a string's bytes in the platform default
 * charset or from a whole file mapped into memory.
 */
package com.renmetor.launcher.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Util {

    public static String get32MD5LowerCase(String plainText) {
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            buf = new StringBuffer("");
            // Each byte is made unsigned and written as two hex digits, so the 16-byte digest
            // becomes 32 characters. For example, byte -1 becomes 255 and then ff, and byte 10
            // becomes 0a through the leading zero.
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buf.toString().toLowerCase(Locale.US);
    }

    public static String get32MD5UpperCase(String plainText) {
        return get32MD5LowerCase(plainText).toUpperCase(Locale.US);
    }

    //16位MD5小写
    public static String get16MD5LowerCase(String plainText) {
        String value = get32MD5LowerCase(plainText);
        // Keeps hex characters 8 to 23, the middle 16 of the 32.
        return value.substring(8, 24);
    }

    //16位MD5大写
    public static String get16MD5UpperCase(String plainText) {
        return get16MD5LowerCase(plainText).toUpperCase(Locale.US);
    }

    public static String getMd5ByFile(File file) throws FileNotFoundException {
        String value = null;
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file read-only, so the digest covers file.length() bytes as measured
            // at the time of the call.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the digest positive, and %032x pads leading zeros, so a digest that
            // starts with a zero byte still gives 32 digits. Any failure after the file opens
            // returns null, while a file that cannot be opened throws FileNotFoundException
            // instead.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format(Locale.US, "%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
