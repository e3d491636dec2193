/*
 * Fetches image bytes for the image loader through the given OkHttp client. A 200 response comes
 * back as a buffered stream tagged with its content length; any other response is closed and an
 * IOException carrying the status code is thrown.
 */
package app;

import android.content.Context;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import decoder.StringDecoder;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpImageDownloader extends BaseImageDownloader {
    public final OkHttpClient client;

    public OkHttpImageDownloader(Context context, OkHttpClient client) {
        super(context);
        this.client = client;
    }

    /**
     * Only exactly 200 passes, so codes such as 204 or 206 that isSuccessful accepts are still
     * rejected here.
     */
    public boolean isStatusOk(Response response) {
        return response.code() == 200;
    }

    @Override
    public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        Request.Builder builder = new Request.Builder().url(imageUri);
        Call call = client.newCall(builder.build());
        Response response = call.execute();
        if (response.isSuccessful() && isStatusOk(response)) {
            // The returned stream wraps the open body, so the caller closing it is what releases
            // the response; Math.toIntExact throws ArithmeticException past Integer.MAX_VALUE
            // bytes, while an unknown length of -1 passes through.
            return new ContentLengthInputStream(
                    new BufferedInputStream(response.body().byteStream(), 32 * 1024),
                    Math.toIntExact(response.body().contentLength()));
        }
        response.close();
        throw new IOException(StringDecoder.decode("", "") + response.code());
    }
}
