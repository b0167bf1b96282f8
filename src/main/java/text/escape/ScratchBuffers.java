/*
 * Holds one shared pool of scratch char buffers for the escaping code.
 */
package text.escape;

import support.ScratchPool;

public abstract class ScratchBuffers {
    public static final ScratchPool BUFFER_POOL = new ScratchPool(2);
}
