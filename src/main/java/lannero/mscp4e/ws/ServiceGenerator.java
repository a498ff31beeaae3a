/*
 * Builds Retrofit service implementations from one shared static OkHttpClient.Builder and
 * Retrofit.Builder, using Gson conversion and the base URL below. createService with a non-empty
 * header map adds an AuthenticationInterceptor to the shared client and rebuilds the static
 * Retrofit, so later calls without headers reuse that client too.
 */
package lannero.mscp4e.ws;

import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final String API_BASE_URL = "https://webservice.hrportal.example/hr/cruises/";
    private static final int TIMEOUT_NEW_DEVICE = 5;
    private static final int TIMEOUT_OLD_DEVICE = 10;

    private static final OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder();

    private static final Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(ServerUrl.of(API_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit = builder.build();

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    public static <S> S createService(Class<S> serviceClass, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            AuthenticationInterceptor interceptor =
                    new AuthenticationInterceptor(headers);

            // contains uses equals, so a new interceptor is skipped only if it equals one already
            // added; each addition also appends a logging interceptor at level NONE, which logs
            // nothing.
            if (!httpClient.interceptors().contains(interceptor)) {
                httpClient.addInterceptor(interceptor);

                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                httpClient.addInterceptor(httpLoggingInterceptor);

                // Rebuilding from the same Retrofit.Builder keeps the base URL and converter while
                // swapping in the updated client.
                builder.client(httpClient.build());
                retrofit = builder.build();

            }

        }

        return retrofit.create(serviceClass);
    }

    /**
     * Create a TLS {@link SSLSocketFactory} that uses the platform's default trust managers.
     */
    public static SSLSocketFactory createTlsSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust manager arguments make SSLContext use the platform defaults.
            sc.init(null, null, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            // Any failure leaves socketFactory null, so callers receive null rather than an
            // exception.
            e.printStackTrace();
        }

        return socketFactory;
    }
}
