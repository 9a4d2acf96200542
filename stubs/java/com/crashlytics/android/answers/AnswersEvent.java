/*
 * Plain stand-in for the Answers analytics events (com.crashlytics.android.answers), a reporting
 * service that is not rebuilt here: the shared base of the event classes, keeping the attributes the
 * app puts in a map so Answers can log them. Written from the app's callers.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes;
    }
}
