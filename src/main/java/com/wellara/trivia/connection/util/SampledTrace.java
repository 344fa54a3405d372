package com.wellara.trivia.connection.util;

import android.util.Log;

public class SampledTrace {
    private final float probability;

    public SampledTrace(float probability) {
        this.probability = probability;
    }

    // With the given probability, renders the current stack trace instead of the default text.
    @Override
    public String toString() {
        // A probability of 1 or more always yields a trace, and each call captures a fresh stack.
        return Math.random() <= probability ? Log.getStackTraceString(new RuntimeException("TRACE")) : super.toString();
    }
}
