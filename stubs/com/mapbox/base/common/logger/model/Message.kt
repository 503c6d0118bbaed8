// Stand-in for the Mapbox base logger's message: the text of a log line.
package com.mapbox.base.common.logger.model

data class Message(val message: String)
