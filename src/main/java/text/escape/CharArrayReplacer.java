/*
 * Escapes a string by swapping chosen characters for replacement strings, using a table indexed by
 * char code. The constructor turns a char-to-string map into that table, sized to the largest key
 * plus one. replace scans until it meets the first character that has a replacement or lies
 * outside the safe range, and returns the input as is if there is none. From that point it copies
 * unchanged runs and replacements into a pooled scratch buffer, growing the buffer as needed, and
 * builds the result from it.
 */
package text.escape;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class CharArrayReplacer extends Replacer {
    /**
     * Indexed by char value; a null slot, or an index past the end, means that character has no
     * replacement.
     */
    public final char[][] replacementArrays;
    public final int replacementsLength;
    public final char safeMax;
    /**
     * Characters within safeMin..safeMax that have no replacement let the fast scan continue; any
     * other character switches to the copying path.
     */
    public final char safeMin;

    public CharArrayReplacer(ReplacerBuilder replacerBuilder, HashMap hashMap, char safeMax) {
        super();
        char[][] arrays = EmptyArrays.CHAR_ARRAYS;
        hashMap.getClass();
        if (hashMap.isEmpty()) {
            arrays = EmptyArrays.CHAR_ARRAYS;
        } else {
            // Example: keys '<' and '&' give a table of length 60 + 1 = 61, with only slots 38 and
            // 60 filled.
            char[][] table = new char[((Character) Collections.max(hashMap.keySet())).charValue() + 1][];
            Iterator it = hashMap.keySet().iterator();
            while (it.hasNext()) {
                Character key = (Character) it.next();
                table[key.charValue()] = ((String) hashMap.get(key)).toCharArray();
            }
            arrays = table;
        }
        this.replacementArrays = arrays;
        this.replacementsLength = arrays.length;
        int safeMin = 0;
        if (safeMax < 0) {
            safeMax = 0;
            safeMin = 65535;
        }
        this.safeMin = (char) safeMin;
        this.safeMax = safeMax;
    }

    @Override // text.escape.Replacer
    public final String replace(String input) {
        char[] replacement;
        input.getClass();
        int index = 0;
        while (true) {
            if (index >= input.length()) {
                break;
            }
            char charAt = input.charAt(index);
            char[][] replacements = this.replacementArrays;
            int replacementCount = this.replacementsLength;
            // The fast path only advances the index; nothing is copied while every character so
            // far needs no change.
            if ((charAt >= replacementCount || replacements[charAt] == null) && charAt <= this.safeMax && charAt >= this.safeMin) {
                index++;
            } else {
                int length = input.length();
                // The scratch buffer comes from a shared pool; new String at the end copies the
                // characters out, so the result does not share the buffer.
                char[] dest = (char[]) ScratchBuffers.BUFFER_POOL.get();
                dest.getClass();
                int destSize = dest.length;
                int unescapedStart = 0;
                int destIndex = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    char current = input.charAt(index);
                    // In this loop only characters that have a replacement are rewritten; any
                    // others, including those outside the safe range, are copied as they are.
                    if (current >= replacementCount) {
                        replacement = null;
                    } else {
                        replacement = replacements[current];
                    }
                    if (replacement != null) {
                        int replacementLength = replacement.length;
                        // charsSkipped counts the untouched characters since the last replacement;
                        // they are copied before the replacement.
                        int charsSkipped = index - unescapedStart;
                        int afterSkipped = destIndex + charsSkipped;
                        int sizeNeeded = afterSkipped + replacementLength;
                        if (destSize < sizeNeeded) {
                            // Growth leaves room for twice the unread characters: with sizeNeeded
                            // 10 and 5 characters left, the buffer becomes 20. A negative size
                            // means int overflow.
                            destSize = ((length - index) * 2) + sizeNeeded;
                            if (destSize < 0) {
                                throw new AssertionError("Cannot increase internal buffer any further");
                            }
                            char[] grown = new char[destSize];
                            // Only the filled prefix has to be carried over to the larger buffer.
                            if (destIndex > 0) {
                                System.arraycopy(dest, 0, grown, 0, destIndex);
                            }
                            dest = grown;
                        }
                        if (charsSkipped > 0) {
                            input.getChars(unescapedStart, index, dest, destIndex);
                            destIndex = afterSkipped;
                        }
                        if (replacementLength > 0) {
                            System.arraycopy(replacement, 0, dest, destIndex, replacementLength);
                            destIndex += replacementLength;
                        }
                        // The next unchanged run starts just past the replaced character.
                        unescapedStart = index + 1;
                    }
                    index++;
                }
                // The tail after the last replacement is copied once at the end, and the buffer
                // grows to the exact size if it is too small.
                int remaining = length - unescapedStart;
                if (remaining > 0) {
                    int finalSize = remaining + destIndex;
                    if (destSize < finalSize) {
                        if (finalSize < 0) {
                            throw new AssertionError("Cannot increase internal buffer any further");
                        }
                        char[] grownFinal = new char[finalSize];
                        if (destIndex > 0) {
                            System.arraycopy(dest, 0, grownFinal, 0, destIndex);
                        }
                        dest = grownFinal;
                    }
                    input.getChars(unescapedStart, length, dest, destIndex);
                    destIndex = finalSize;
                }
                return new String(dest, 0, destIndex);
            }
        }
        // Reached only when the whole input passed the fast scan, so the same String object is
        // returned without a copy.
        return input;
    }
}
