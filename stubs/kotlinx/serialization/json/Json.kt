// Stand-in for kotlinx.serialization-json's Json instance (c7.b_2) as d7/A_2 and d7/E_2 read it:
// its configuration and serializers module. Written from the callers.
package c7

/** a(): comments allowed; c(): structured (non-primitive) map keys allowed. */
class JsonConfiguration(private val allowComments: Boolean = false, private val allowStructuredMapKeys: Boolean = false) {
    fun a(): Boolean = allowComments
    fun c(): Boolean = allowStructuredMapKeys
}

class b_2(private val configuration: JsonConfiguration, private val module: e7.b_2 = e7.b_2()) {
    fun c(): JsonConfiguration = configuration
    fun d(): e7.b_2 = module
}
