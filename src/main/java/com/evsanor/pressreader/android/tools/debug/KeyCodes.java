/*
 * Loads name=code pairs from a file into one static Properties shared by the whole process.
 */
package com.evsanor.pressreader.android.tools.debug;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/** Key codes for testing, read from a properties file (name=code). */
public final class KeyCodes {
    public static final Properties codes = new Properties();

    private KeyCodes() {
    }

    public static void load(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // Loading again adds to the keys and overwrites earlier ones. A missing or unreadable
            // file is logged instead of thrown.
            codes.load(in);
        } catch (Exception e) {
            ErrorLogger.INSTANCE.accept(e);
        }
    }
}
