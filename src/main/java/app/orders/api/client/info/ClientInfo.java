package app.orders.api.client.info;

import com.google.gson.JsonObject;

/** What the app tells the server about the device, its system and itself. */
public final class ClientInfo {
    public static JsonObject deviceInfo;
    public static JsonObject osInfo;
    public static JsonObject appInfo;

    private ClientInfo() {
    }
}
