/*
 * Wraps a java.util.logging logger so that library classes log through one small type. getLogger
 * wraps the JDK logger named after the class's full name, and info hands messages to it at the
 * INFO level.
 */
package org.jitsi.util;

/**
 * A logger for the library's classes, written to the JDK's java.util.logging.
 */
public class Logger
{
    /**
     * The java.util.logging logger that messages are written to.
     */
    private final java.util.logging.Logger mLogger;

    /**
     * Creates a logger that writes to the given java.util.logging logger.
     *
     * @param logger the java.util.logging logger to write to
     */
    private Logger(java.util.logging.Logger logger)
    {
        mLogger = logger;
    }

    /**
     * Returns a logger named after the given class.
     *
     * @param clazz the class whose messages are logged
     * @return a logger for {@code clazz}
     */
    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
    }

    /**
     * Logs a message at the info level.
     *
     * @param msg the message to log
     */
    public void info(Object msg)
    {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        mLogger.info(String.valueOf(msg));
    }
}
