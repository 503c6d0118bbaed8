// Stand-in for kotlinx.serialization's SerializersModule (e7.b_2) as d7/E_2 uses it: the
// descriptors its contextual serializers give, by the descriptor they stand for.
package e7

class b_2(private val contextual: Map<Z6.d_2, Z6.d_2> = emptyMap()) {
    fun contextual(descriptor: Z6.d_2): Z6.d_2? = contextual[descriptor]
}
