package unnamed;

/**
 * Settings of the log files that LogFileManager keeps. The app sets none; the type is all that
 * is used.
 */
public class LogConfig {
}
