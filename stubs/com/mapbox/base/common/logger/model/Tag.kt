// Stand-in for the Mapbox base logger's tag: where a log line comes from.
package com.mapbox.base.common.logger.model

data class Tag(val tag: String)
