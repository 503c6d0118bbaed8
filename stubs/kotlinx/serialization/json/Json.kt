// Stand-in for kotlinx.serialization-json's Json instance as the kept StringJsonLexer and
// switchMode read it: its configuration and serializers module. Written from the callers.
package kotlinx.serialization.json

import kotlinx.serialization.modules.SerializersModule

class JsonConfiguration(val allowComments: Boolean = false, val allowStructuredMapKeys: Boolean = false)

class Json(val configuration: JsonConfiguration, val serializersModule: SerializersModule = SerializersModule())
