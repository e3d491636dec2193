package model;

/**
 * Stand-in for the OkGo-like library's response (outside code): the converted body (null on an error)
 * and the HTTP code (-1 where no answer came). Callers read both under two spellings.
 */
public class HttpResponse<T> {

    private final T body;
    private final int code;

    public HttpResponse(T body, int code) {
        this.body = body;
        this.code = code;
    }

    public T body() {
        return body;
    }

    public T getBody() {
        return body;
    }

    public int code() {
        return code;
    }

    public int getCode() {
        return code;
    }
}
