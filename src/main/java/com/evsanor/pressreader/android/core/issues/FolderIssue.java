/*
 * Builds an issue from a device folder: the folder's name serves as both cid and title, mid gives
 * the date in milliseconds, and getFolder returns that folder.
 */
package com.evsanor.pressreader.android.core.issues;

import java.io.File;
import java.util.Date;

/** An issue read from a folder of the device (its layout.json and page archives), not from the library. */
public class FolderIssue extends LibraryIssue {
    private final File directory;

    public FolderIssue(String folder, long mid) {
        super(new File(folder).getName(), new Date(mid), new File(folder).getName());
        directory = new File(folder);
    }

    @Override
    public File getFolder() {
        return directory;
    }
}
