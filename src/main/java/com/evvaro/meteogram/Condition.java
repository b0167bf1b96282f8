/*
 * A boolean check that implementations answer each time test is called.
 */
package com.evvaro.meteogram;

public interface Condition {
    boolean test();
}
