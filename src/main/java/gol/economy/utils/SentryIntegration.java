package gol.economy.utils;

import io.sentry.Sentry;

/**
 * Sentry is never initialised here, so without a DSN every call is a no-op.
 */
public class SentryIntegration {
    public static void setSpanData(String key, Object value) {
        var span = Sentry.getSpan();
        if (span != null) span.setData(key, value);
    }
}
