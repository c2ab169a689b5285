package app.support;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request as a GET to the server's URL plus its path, its parameters as the query.
 */
class Api {
    private static final Logger LOG = Logger.getLogger(Api.class.getSimpleName());

    interface ResponseHandler {
        boolean handle(Tracker sdk, int statusCode, String responseBody);
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Tracker tracker;
    private final String baseUrl;

    Api(Tracker tracker, String baseUrl) {
        this.tracker = tracker;
        this.baseUrl = baseUrl;
    }

    /**
     * Returns what the request's handler says of the answer; throws when no answer came.
     */
    boolean send(BaseRequest request) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + request.getPath()).newBuilder();
        for (Map.Entry<String, String> param : request.getParams().entrySet())
            url.addQueryParameter(param.getKey(), param.getValue());
        try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            String body = response.body().string();
            LOG.debug("%s -> %d %s", request, response.code(), body);
            return request.getResponseHandler().handle(tracker, response.code(), body);
        }
    }
}
