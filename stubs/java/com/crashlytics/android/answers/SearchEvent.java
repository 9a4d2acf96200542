/*
 * Plain stand-in for Answers' SearchEvent, a reporting service that is not rebuilt here. Written from
 * the app's callers.
 */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return put("query", query);
    }
}
