// Stand-in for Fabric Answers' RatingEvent.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {
    public RatingEvent() {
        super("Rating");
    }
}
