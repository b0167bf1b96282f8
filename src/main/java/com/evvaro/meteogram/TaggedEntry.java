/*
 * Immutable pairing of an AdHost with an int count, both set by the constructor.
 */
package com.evvaro.meteogram;

import ads.AdHost;

public final class TaggedEntry {
    public final AdHost item;
    public final int count;

    public TaggedEntry(AdHost adHost, int i) {
        this.item = adHost;
        this.count = i;
    }
}
