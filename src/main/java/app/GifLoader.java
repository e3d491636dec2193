package app;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import f2.HttpResponse;
import k2.StringDecoder;
import pl.droidsonroids.gif.GifImageView;
import v1.HttpClient;
import z1.DownloadCallback;

public abstract class GifLoader {

    public static void loadGifInto(Context context, String imageUrl, final GifImageView imageView) {
        String str = imageUrl;
        String fileName = str.substring(str.lastIndexOf(StringDecoder.decode("", "")) + 1); // 取文件名
        File cacheFile = new File(context.getFilesDir(), fileName);
        if (cacheFile.exists()) {
            try {
                imageView.setImageURI(Uri.fromFile(cacheFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HttpClient.request(imageUrl).execute(new DownloadCallback(cacheFile.getParent(), fileName) {
                @Override
                public void onSuccess(HttpResponse response) {
                    File file = (File) response.getData();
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
