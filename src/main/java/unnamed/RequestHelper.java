package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.garletor.android.app.AppController;

import io.objectbox.Property;
import io.objectbox.query.QueryBuilder;

/**
 * Small static helpers shared by the fragments: the retry policy for Volley requests, one-row
 * ObjectBox lookups, the preferences passphrase and a few string builders.
 */
public class RequestHelper {

    /**
     * Sets a DefaultRetryPolicy(timeoutMs, maxRetries, backoff) on the request and hands back the
     * application, so the caller can queue the same request with its tag.
     */
    public static AppController withRetryPolicy(int timeoutMs, int maxRetries, float backoff, Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoff));
        return AppController.getInstance();
    }

    /**
     * Same as withRetryPolicy; some screens use this name.
     */
    public static AppController applyRetryPolicy(int timeoutMs, int maxRetries, float backoff, Request<?> request) {
        return withRetryPolicy(timeoutMs, maxRetries, backoff, request);
    }

    /**
     * First row whose property equals value, or null when none matches.
     */
    public static <T> T findFirstEqual(QueryBuilder<T> queryBuilder, Property<T> property, int value) {
        return queryBuilder.equal(property, value).build().findFirst();
    }

    /**
     * Same as findFirstEqual; the watched list uses this name.
     */
    public static <T> T findFirst(QueryBuilder<T> queryBuilder, Property<T> property, int value) {
        return findFirstEqual(queryBuilder, property, value);
    }

    /**
     * Passphrase of the encrypted preferences: the two parts joined. It must never change, or the
     * values stored so far can no longer be read.
     */
    public static String buildKey(String secureKey, String suffix) {
        return secureKey + suffix;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
