package com.evratia.corpus;

/**
 * The steps of the annotation work that a corpus is distributed and saved for.
 */
public final class AnnotationSteps {

    private static final String[] STEPS = { "frames", "frame elements", "adjudication", "final" };

    private AnnotationSteps() {
    }

    /**
     * A fresh array on each call, because a chooser keeps the array it is given as its choices.
     */
    public static String[] getSteps() {
        return STEPS.clone();
    }
}
