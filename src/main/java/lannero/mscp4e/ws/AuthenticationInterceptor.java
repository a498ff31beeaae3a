package lannero.mscp4e.ws;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts each header of its map on every request. Two interceptors with equal maps are equal, so
 * ServiceGenerator adds an interceptor only once per distinct header set.
 */
public class AuthenticationInterceptor implements Interceptor {

    private final Map<String, String> headers;

    public AuthenticationInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthenticationInterceptor)) {
            return false;
        }
        return headers.equals(((AuthenticationInterceptor) o).headers);
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }
}
