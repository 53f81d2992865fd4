/* Stand-in for the platform: loggers, written to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (message, error) -> logger.log(Level.SEVERE, message, error);
    }
}
