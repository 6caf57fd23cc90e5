/*
 * Opens the issue's layout file as a PdfDocument once, in the constructor. If that throws
 * IOException, pdf stays null, isLoaded is false and getPage returns null for every number.
 */
package com.evsanor.pressreader.android.pdf.controller;

import com.evsanor.pressreader.android.core.issues.LibraryIssue;

import java.io.IOException;

import ep.odyssey.PdfDocument;

/** The PDF of an issue, as PdfDocument reads it (the issue's layout), when the build reads PDF: whether it loaded, its pages. */
public class PdfDocumentController {
    private PdfDocument pdf;

    public PdfDocumentController(LibraryIssue issue, boolean open) {
        try {
            pdf = new PdfDocument(issue.getLayoutFile());
        } catch (IOException e) {
            pdf = null;
        }
    }

    public boolean isLoaded() {
        return pdf != null;
    }

    /** The document that draws the page; null when it lacks the page. */
    public Object getPage(int number, boolean load) {
        // Page numbers are 1-based: with 10 pages, 1 to 10 return the document, while 0 and 11
        // return null.
        return pdf != null && number >= 1 && number <= pdf.getPageCount() ? pdf : null;
    }

    public void release() {
    }
}
