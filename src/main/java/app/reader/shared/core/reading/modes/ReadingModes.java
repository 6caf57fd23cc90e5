/*
 * Holds one nested enum of three modes, for other code to switch on.
 */
package app.reader.shared.core.reading.modes;

public class ReadingModes {
    public enum Mode {
        SmartFlow, Feed, Search
    }
}
