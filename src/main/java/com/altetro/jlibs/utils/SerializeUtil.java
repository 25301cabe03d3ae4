package com.altetro.jlibs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one object in a file with Java serialization.
 */
public class SerializeUtil {

    /**
     * Reads the object that write() left in the file; null when the file is missing or broken.
     */
    public static Object read(String fileName) {
        try {
            FileInputStream fileIn = new FileInputStream(fileName);
            try {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                return in.readObject();
            } finally {
                fileIn.close();
            }
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Writes the object to the file, creating its folder; returns false when it could not.
     */
    public static boolean write(String fileName, Object obj) {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
