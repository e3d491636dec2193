package interceptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for the OkGo-like library's logging interceptor (outside code): it logs each request, its answer and, at BODY, the answer's body. */
public class LoggingInterceptor implements Interceptor {

    public enum LogLevel { NONE, BODY }

    private final Logger logger;
    private LogLevel bodyLevel = LogLevel.NONE;
    private Level logLevel = Level.INFO;

    public LoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setBodyLevel(LogLevel bodyLevel) {
        this.bodyLevel = bodyLevel;
    }

    public void setLogLevel(Level logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A call that throws here is logged not at all, unlike OkGo's logging interceptor, which
        // logs the failure before rethrowing it.
        Response response = chain.proceed(request);
        if (logLevel != Level.OFF) {
            logger.log(logLevel, request.method() + " " + request.url() + " -> " + response.code());
            if (bodyLevel == LogLevel.BODY) {
                logger.log(logLevel, response.peekBody(1024 * 1024).string());
            }
        }
        return response;
    }
}
