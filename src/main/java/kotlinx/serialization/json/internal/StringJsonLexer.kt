package kotlinx.serialization.json.internal

import kotlinx.serialization.json.Json

/**
 * Builds StringJsonLexerWithComments when json.configuration.allowComments is true, otherwise
 * StringJsonLexer over the same source.
 */
fun StringJsonLexer(json: Json, source: String): StringJsonLexer =
    if (json.configuration.allowComments) StringJsonLexerWithComments(source) else StringJsonLexer(source)
