// Stand-in for kotlinx.serialization-json's write modes (d7.D_2) and its invalid map key error
// (d7.q_2), which d7/E_2 returns and throws: internal to that library, written from the callers.
package d7

enum class D_2 { OBJ, LIST, MAP, POLY_OBJ }

object q_2 {
    fun b(keyDescriptor: Z6.d_2): Throwable =
        IllegalArgumentException("A map key of kind ${keyDescriptor.e()} can't be written in JSON: it must be primitive or enum")
}
