// Stand-in for kotlinx.serialization-json's write modes, which the kept switchMode
// (src/main/java/kotlinx/serialization/json/internal/WriteMode.kt) returns: internal to that
// library, written from the caller.
package kotlinx.serialization.json.internal

enum class WriteMode { OBJ, LIST, MAP, POLY_OBJ }
