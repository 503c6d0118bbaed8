// Stand-in for kotlinx.serialization's SerialDescriptor, its kinds and the contextual lookup
// (getContextualDescriptor) as the kept carrierDescriptor and switchMode call them. Written from
// the callers.
package kotlinx.serialization.descriptors

import kotlinx.serialization.modules.SerializersModule

interface SerialDescriptor {
    val kind: SerialKind
    val isInline: Boolean
    /** The descriptor of element index. */
    fun getElementDescriptor(index: Int): SerialDescriptor
}

abstract class SerialKind {
    /** The module gives the descriptor. */
    object CONTEXTUAL : SerialKind()

    object ENUM : SerialKind()
}

abstract class PolymorphicKind : SerialKind()

abstract class PrimitiveKind : SerialKind()

abstract class StructureKind : SerialKind() {
    object LIST : StructureKind()

    object MAP : StructureKind()
}

fun SerializersModule.getContextualDescriptor(descriptor: SerialDescriptor): SerialDescriptor? = contextual(descriptor)
