package app.settings

/**
 * A provider's connection test as the cloud providers screen keeps it: [PingFailure] while it runs, then
 * [PingSuccess] with its latency or [ErrorState] with the failure's message. The screen's pieces name the same
 * classes [CloudTestResult], [SheetContent], [CloudTestSuccess] and [CloudTestFailure].
 */
abstract class SettingOptions

typealias CloudTestResult = SettingOptions
typealias SheetContent = SettingOptions
typealias CloudTestSuccess = PingSuccess
typealias CloudTestFailure = ErrorState
