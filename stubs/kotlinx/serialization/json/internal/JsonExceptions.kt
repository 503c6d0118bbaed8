// Stand-in for kotlinx.serialization-json's invalid map key error, which the kept switchMode
// throws: internal to that library, written from the caller.
package kotlinx.serialization.json.internal

import kotlinx.serialization.descriptors.SerialDescriptor

fun InvalidKeyKindException(keyDescriptor: SerialDescriptor): Throwable =
    IllegalArgumentException("A map key of kind ${keyDescriptor.kind} can't be written in JSON: it must be primitive or enum")
