@file:JvmName("A_2")

package d7

/**
 * Builds B_2 when json.c().a() is true, otherwise z_2 over the same source.
 */
fun a(json: c7.b_2, source: String): z_2 =
    if (json.c().a()) B_2(source) else z_2(source)
