package callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import http.HttpClient;
import model.HttpProgress;
import model.HttpResponse;
import okhttp3.Response;

/** Stand-in for the OkGo-like library's file callback (outside code): it writes the answer to the file it names, telling the progress. */
public abstract class DownloadCallback implements CacheCallback<File> {

    private final String destDir;
    private final String fileName;

    public DownloadCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        // There is no fallback for a null or empty folder or name; OkGo's FileConvert then uses a
        // default download folder and takes the name from the answer.
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        long total = response.body().contentLength();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                done += read;
                final float fraction = total > 0 ? (float) done / total : 0f;
                if ((int) (fraction * 100) != lastPercent) {
                    lastPercent = (int) (fraction * 100);
                    HttpClient.runOnMainThread(() -> onProgress(new HttpProgress(fraction)));
                }
            }
        }
        return file;
    }

    @Override
    public void onError(HttpResponse<File> response) {
        onFailure(response);
    }

    public void onFailure(HttpResponse<File> response) {
    }

    public void onProgress(HttpProgress progress) {
    }
}
