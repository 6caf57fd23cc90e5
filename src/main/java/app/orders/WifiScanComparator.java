/*
 * Orders ScanResults by signal level through WifiManager.compareSignalLevel, which returns a
 * negative value when the first is weaker. Sorting with this comparator therefore puts the weakest
 * signal first.
 */
package app.orders;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Comparator;

public final class WifiScanComparator implements Comparator {
    public static final WifiScanComparator INSTANCE = new WifiScanComparator();

    public final int compare(Object first, Object second) {
        return WifiManager.compareSignalLevel(((ScanResult) first).level, ((ScanResult) second).level);
    }
}
