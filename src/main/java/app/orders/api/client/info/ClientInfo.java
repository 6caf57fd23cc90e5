/*
 * Carries a report's client name and version, alongside process-wide JSON blocks that describe the
 * device, system and app.
 */
package app.orders.api.client.info;

import com.google.gson.JsonObject;

/** What the app tells the server about the device, its system and itself. */
public final class ClientInfo {
    /**
     * These fields are static and have no initializer, so they are null until assigned and are
     * shared by every instance.
     */
    public static JsonObject deviceInfo;
    public static JsonObject osInfo;
    public static JsonObject appInfo;

    /** The client that sends a report (the list it comes from) and its version. */
    public final String client;
    public final int version;

    public ClientInfo(String client, int version) {
        this.client = client;
        this.version = version;
    }
}
