// Stand-in for Paper's API (org.bukkit.configuration.InvalidConfigurationException); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.configuration;

/** Thrown when a configuration's text can't be read as one. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
