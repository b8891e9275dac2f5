/*
 * Gives log4j loggers named after the given class.
 */
package by.evmetia.tsd.global;

/**
 * Логгер приложения
 */
public class Logger {

    public static org.apache.log4j.Logger getLogger(Class<?> clazz) {
        return org.apache.log4j.Logger.getLogger(clazz);
    }
}
