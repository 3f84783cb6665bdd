/*
 * Logging wrappers that forward to the given SLF4J logger only while the detailed-logs config
 * switch is on.
 */
package com.taltalio;

import org.slf4j.Logger;

public final class BlessingLogs {
    private BlessingLogs() {
    }

    public static boolean enabled() {
        return TaltaLioConfig.detailedLogsEnabled();
    }

    /**
     * The switch is checked on every call, but the arguments are built before the check.
     */
    public static void info(Logger logger, String message, Object... arguments) {
        if (enabled()) logger.info(message, arguments);
    }

    public static void warn(Logger logger, String message, Object... arguments) {
        if (enabled()) logger.warn(message, arguments);
    }
}
