package client;

import android.content.Context;

import okhttp3.OkHttpClient;

/** Stand-in for the OkGo-like library's second client holder (outside code): it keeps the OkHttpClient that it is given. */
public final class ClientManager {

    private static ClientManager instance;
    private OkHttpClient client;

    private ClientManager() {
    }

    public static synchronized ClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClientManager();
        }
        return instance;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }
}
