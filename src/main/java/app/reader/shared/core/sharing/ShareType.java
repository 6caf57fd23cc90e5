package app.reader.shared.core.sharing;

public enum ShareType {
    Copy, Email, Link
}
