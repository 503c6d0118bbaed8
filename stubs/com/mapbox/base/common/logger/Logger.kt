// Stand-in for the Mapbox base logger (the type of CommonSingletonModuleProvider.loggerInstance)
// as MapboxSDKCommonInitializer logs with it: it writes to android.util.Log and keeps the lines.
package com.mapbox.base.common.logger

import android.util.Log
import com.mapbox.base.common.logger.model.Message
import com.mapbox.base.common.logger.model.Tag

class Logger {
    val lines = mutableListOf<String>()

    fun i(tag: Tag?, msg: Message) {
        lines += (tag?.tag ?: "") + ": " + msg.message
        Log.i(tag?.tag, msg.message)
    }
}
