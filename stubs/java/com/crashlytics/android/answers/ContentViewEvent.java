/*
 * Plain stand-in for Answers' ContentViewEvent, a reporting service that is not rebuilt here. Written
 * from the app's callers.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
