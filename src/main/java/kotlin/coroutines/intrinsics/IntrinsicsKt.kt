/*
 * Returns the intercepted continuation for a ContinuationImpl, and the receiver itself otherwise
 * or when interception yields null.
 */
@file:JvmName("IntrinsicsKt")

package kotlin.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@Suppress("UNCHECKED_CAST")
public fun <T> Continuation<T>.a(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() as Continuation<T>?) ?: this
