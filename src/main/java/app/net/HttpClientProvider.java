package app.net;

import com.squareup.okhttp.OkHttpClient;

/**
 * Exposes an OkHttp client through a single getter.
 */
public interface HttpClientProvider {
    OkHttpClient getHttpClient();
}
