/*
 * Interface for objects that expose their values as a raw HashMap.
 */
package com.evvaro.meteogram;

import java.util.HashMap;

public interface HashMapProvider {
    HashMap getValues();
}
