/*
 * Combines a preference matcher and a visibility condition into one Condition that holds only when
 * both hold; the second is not evaluated when the first fails. Every mode value behaves the same.
 */
package com.evvaro.meteogram;

public final class ConjunctionCondition implements Condition {
    public final int mode;
    public final PreferenceMatcher first;
    public final VisibilityCondition2 second;

    public ConjunctionCondition(PreferenceMatcher first, VisibilityCondition2 second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean test() {
        switch (mode) {
            case 0:
                return first.test() && second.test();
            default:
                return first.test() && second.test();
        }
    }
}
