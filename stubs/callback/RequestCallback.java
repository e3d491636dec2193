package callback;

import java.io.IOException;

import model.HttpResponse;
import okhttp3.Response;

/** Stand-in for the OkGo-like library's string callback (outside code); callers hear an error as onError or onFailure. */
public abstract class RequestCallback implements CacheCallback<String> {

    @Override
    public String convertResponse(Response response) throws IOException {
        return response.body().string();
    }

    @Override
    public void onError(HttpResponse<String> response) {
        onFailure(response);
    }

    public void onFailure(HttpResponse<String> response) {
    }
}
