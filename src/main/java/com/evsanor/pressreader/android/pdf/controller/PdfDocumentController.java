package com.evsanor.pressreader.android.pdf.controller;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

import java.io.File;

/** The PDF of an issue (issue.pdf in its folder), when the build reads PDF: whether it loaded. */
public class PdfDocumentController {
    private final File file;

    public PdfDocumentController(LibraryIssue issue, boolean open) {
        file = new File(issue.getFolder(), "issue.pdf");
    }

    public boolean isLoaded() {
        return file.exists();
    }

    /** The page's PDF page; null while it is not there. */
    public Object getPage(int number, boolean load) {
        return null;
    }

    public void release() {
    }
}
