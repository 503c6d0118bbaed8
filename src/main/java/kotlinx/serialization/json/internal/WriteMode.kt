/*
 * Chooses how a descriptor is written to JSON from its kind: polymorphic kinds write as POLY_OBJ,
 * lists as LIST, and everything other than a map as OBJ. A map writes as MAP when its key, after
 * contextual and inline unwrapping, is primitive or enum. A map with any other key writes as LIST
 * only when allowStructuredMapKeys is on, and throws InvalidKeyKindException otherwise.
 */
package kotlinx.serialization.json.internal

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.getContextualDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/**
 * Resolves CONTEXTUAL kinds through getContextualDescriptor and inline descriptors through
 * element 0, recursing until neither applies.
 */
fun SerialDescriptor.carrierDescriptor(module: SerializersModule): SerialDescriptor {
    var d = this
    if (d.kind == SerialKind.CONTEXTUAL) {
        // When the module has no contextual descriptor for d, d itself is returned unchanged.
        d = module.getContextualDescriptor(d)?.let { it.carrierDescriptor(module) } ?: d
    } else if (d.isInline) {
        d = d.getElementDescriptor(0).carrierDescriptor(module)
    }

    return d
}

fun Json.switchMode(desc: SerialDescriptor): WriteMode = when (desc.kind) {
    is PolymorphicKind -> WriteMode.POLY_OBJ
    StructureKind.LIST -> WriteMode.LIST
    StructureKind.MAP -> run {
        // Element 0 of a map descriptor is its key. Unwrapping it means an inline class over a
        // String counts as a primitive key.
        val keyDescriptor = desc.getElementDescriptor(0).carrierDescriptor(serializersModule)
        when (keyDescriptor.kind) {
            is PrimitiveKind, SerialKind.ENUM -> WriteMode.MAP
            else -> if (configuration.allowStructuredMapKeys) WriteMode.LIST else throw InvalidKeyKindException(keyDescriptor)
        }

    }
    else -> WriteMode.OBJ
}
