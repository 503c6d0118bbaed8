// Stand-in for the Mapbox common logger's tag (logger.Analytics) and message (logger.LogMessage)
// that com.mapbox.common.MapboxSDKCommonInitializer logs with.
package logger

class Analytics(val tag: String)

class LogMessage(val message: String)
