/*
 * Plain stand-in for Answers' ShareEvent, a reporting service that is not rebuilt here. Written from
 * the app's callers.
 */
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ShareEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }

    public ShareEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }
}
