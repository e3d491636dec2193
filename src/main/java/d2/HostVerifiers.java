/*
 * Exposes the platform's default HTTPS host-name verifier as one static field, read once when the
 * class is first loaded.
 */
package d2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/** The host-name check of the image loader's HTTPS client: the platform's own. */
public final class HostVerifiers {

    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
}
