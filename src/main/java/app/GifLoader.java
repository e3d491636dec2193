/*
 * Shows a GIF from a URL in a GifImageView. The file is kept in the app's files directory, named
 * after the URL's last segment, so later calls load it from disk instead of downloading it again.
 */
package app;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import model.HttpResponse;
import decoder.StringDecoder;
import pl.droidsonroids.gif.GifImageView;
import http.HttpClient;
import callback.DownloadCallback;

public abstract class GifLoader {

    public static void loadGifInto(Context context, String imageUrl, final GifImageView imageView) {
        // lastIndexOf returns -1 when the decoded separator is absent, so the whole URL then
        // becomes the file name. URLs that end in the same segment share one cache file.
        String fileName = imageUrl.substring(imageUrl.lastIndexOf(StringDecoder.decode("", "")) + 1); // 取文件名
        File cacheFile = new File(context.getFilesDir(), fileName);
        if (cacheFile.exists()) {
            try {
                imageView.setImageURI(Uri.fromFile(cacheFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The download callback receives the directory and file name to write to, and on
            // success the response body is used as the downloaded File. The failure callback does
            // nothing, so the view keeps whatever it showed before.
            HttpClient.get(imageUrl).execute(new DownloadCallback(cacheFile.getParent(), fileName) {
                @Override
                public void onSuccess(HttpResponse response) {
                    File file = (File) response.body();
                    try {
                        imageView.setImageURI(Uri.fromFile(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpResponse response) {
                    // 下载失败，不做处理
                }
            });
        }
    }
}
