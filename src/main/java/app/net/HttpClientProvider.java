package app.net;

import org.apache.http.client.HttpClient;

/**
 * Exposes an Apache HttpClient through a single getter.
 */
public interface HttpClientProvider {
    HttpClient getHttpClient();
}
