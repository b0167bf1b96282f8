/*
 * Turns a list of pairs into a map whose form depends on size: a shared empty instance, an
 * immutable singleton map, or a sized LinkedHashMap.
 */
@file:JvmName("MapsKt")
@file:JvmMultifileClass

package kotlin.collections

import mapsupport.EmptyMaps
import mapsupport.RequestCallback
import java.util.Collections
import java.util.LinkedHashMap

@Suppress("UNCHECKED_CAST")
public fun <K, V> ArrayList<Pair<K, V>>.F(): Map<K, V> {
      return when (size) {
            0 -> {
                  EmptyMaps.INSTANCE as Map<K, V>
            }

            1 -> {
                  val pair = get(0)
                  Collections.singletonMap(pair.first, pair.second)
            }

            else -> {
                  val map = LinkedHashMap<K, V>(RequestCallback.mapCapacity(size))
                  for (pair in this) {
                        // A duplicate key overwrites the earlier value but keeps that key's first
                        // insertion position.
                        map.put(pair.first, pair.second)
                  }
                  map
      }
}
}
