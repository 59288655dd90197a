package com.calladex.client;

/**
 * Logger
 * 
 * Logging helper; exceptions are printed while the level is ON.
 * 
 */
class Logger {

  private static LogLevel level = LogLevel.ON;

  public static final String TAG = Logger.class.getSimpleName();

  public static final void logDebug(String msg) {
    // Messages are discarded.
  }

  public static final void logInfo(String msg) {
    // Messages are discarded.
  }

  public static void logException(Exception exception) {
    // level starts ON and nothing here changes it, so stack traces always print.
    if (Logger.level == LogLevel.ON) {
      exception.printStackTrace();
    }
  }
}
