/*
 * Stand-in for xUtils3's request parameters (org.xutils.http.RequestParams; xUtils3 is not
 * served): this app only ever gives a full URL.
 */
package org.xutils.http;

public class RequestParams {
    private final String uri;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
