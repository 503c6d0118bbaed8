// Stand-in for kotlinx.serialization's SerializersModule as the kept carrierDescriptor uses it: the
// descriptors its contextual serializers give, by the descriptor they stand for.
package kotlinx.serialization.modules

import kotlinx.serialization.descriptors.SerialDescriptor

class SerializersModule(private val contextual: Map<SerialDescriptor, SerialDescriptor> = emptyMap()) {
    fun contextual(descriptor: SerialDescriptor): SerialDescriptor? = contextual[descriptor]
}
