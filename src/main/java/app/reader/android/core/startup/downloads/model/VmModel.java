package app.reader.android.core.startup.downloads.model;

/** The downloaded issues' block of a feed. */
public class VmModel {
}
