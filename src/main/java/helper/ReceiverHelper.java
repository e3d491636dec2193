/*
 * Starts AIOpenService through an explicit Intent, and builds and registers an AIOpenReceiver for
 * one broadcast action, returning it so whoever holds it can unregister it later.
 */
package helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garmerio.video.server.AIOpenReceiver;
import com.garmerio.video.server.AIOpenService;

import decoder.StringDecoder;

/**
 * The remote-open entry point's registration: register keeps AIOpenService running (the service calls it
 * on creation, AIOpenReceiver when the voice platform reports its state), and createReceiver registers the
 * AIOpenReceiver that the service holds and unregisters when it ends.
 */
public final class ReceiverHelper {

    private ReceiverHelper() {
    }

    public static void register(Context context) {
        // startService on a service that is already running only delivers another start request;
        // it never creates a second instance.
        context.startService(new Intent(context, AIOpenService.class));
    }

    public static AIOpenReceiver createReceiver(Context context) {
        AIOpenReceiver receiver = new AIOpenReceiver();
        IntentFilter filter = new IntentFilter(StringDecoder.decode("", ""));
        // From Android 13 registerReceiver takes an export flag; RECEIVER_EXPORTED lets broadcasts
        // sent by other apps reach this receiver, as the older two-argument form does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }
}
