// Stand-in for kotlinx.serialization's SerialDescriptor (Z6.d_2), its kinds and the contextual
// lookup (Z6.a_2) as d7/E_2 calls them. Written from the callers.
package Z6

interface d_2 {
    /** The kind. */
    fun e(): f_2
    fun isInline(): Boolean
    /** The descriptor of element index. */
    fun i(index: Int): d_2
}

abstract class f_2 {
    /** Contextual: the module gives the descriptor. */
    class a_2 private constructor() : f_2() {
        companion object { val a = a_2() }
    }

    /** Enum. */
    class b_2 private constructor() : f_2() {
        companion object { val a = b_2() }
    }
}

/** Polymorphic kinds. */
abstract class b_2 : f_2()

/** Primitive kinds. */
abstract class c_2 : f_2()

/** Structure kinds. */
abstract class g_2 : f_2() {
    /** List. */
    class b_2 private constructor() : g_2() {
        companion object { val a = b_2() }
    }

    /** Map. */
    class c_2 private constructor() : g_2() {
        companion object { val a = c_2() }
    }
}

object a_2 {
    fun b(module: e7.b_2, descriptor: d_2): d_2? = module.contextual(descriptor)
}
