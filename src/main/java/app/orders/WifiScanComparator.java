package app.orders;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Comparator;

public final class WifiScanComparator implements Comparator {
    public static final WifiScanComparator INSTANCE = new WifiScanComparator();

    /**
     * Orders scan results by signal level, weaker first. Objects that are not ScanResult throw.
     */
    public final int compare(Object obj, Object obj2) {
        return WifiManager.compareSignalLevel(((ScanResult) obj).level, ((ScanResult) obj2).level);
    }
}
