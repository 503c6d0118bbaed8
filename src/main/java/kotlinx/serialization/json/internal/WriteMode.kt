@file:JvmName("E_2")

package d7

/**
 * Resolves a_2.a kinds through Z6.a_2.b and inline descriptors through element 0, recursing until
 * neither applies.
 */
fun Z6.d_2.a(module: e7.b_2): Z6.d_2 {
    var d = this
    if (d.e() == Z6.f_2.a_2.a) {
        d = Z6.a_2.b(module, d)?.let { it.a(module) } ?: d
    } else if (d.isInline()) {
        d = d.i(0).a(module)
    }

    return d
}

fun c7.b_2.b(desc: Z6.d_2): D_2 = when (desc.e()) {
    is Z6.b_2 -> D_2.POLY_OBJ
    Z6.g_2.b_2.a -> D_2.LIST
    Z6.g_2.c_2.a -> run {
        val keyDescriptor = desc.i(0).a(d())
        when (keyDescriptor.e()) {
            is Z6.c_2, Z6.f_2.b_2.a -> D_2.MAP
            else -> if (c().c()) D_2.LIST else throw q_2.b(keyDescriptor)
        }

    }
    else -> D_2.OBJ
}
