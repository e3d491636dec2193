package callback;

import model.HttpResponse;
import okhttp3.Response;

/** Stand-in for the OkGo-like library's callback type (outside code): it turns an answer into its body and hears the outcome. */
public interface CacheCallback<T> {

    /**
     * OkGo's Callback also has onStart and onFinish.
     */
    T convertResponse(Response response) throws Exception;

    void onSuccess(HttpResponse<T> response);

    void onError(HttpResponse<T> response);
}
