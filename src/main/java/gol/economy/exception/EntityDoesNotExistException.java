/*
 * Unchecked lookup failure; keys print as a list, so ("account", 7) gives "No account for [7]".
 */
package gol.economy.exception;

import java.util.Arrays;

public class EntityDoesNotExistException extends RuntimeException {
    public EntityDoesNotExistException(String what, Object... keys) {
        super("No " + what + " for " + Arrays.toString(keys));
    }
}
