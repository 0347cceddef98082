/*
 * Unchecked exception that carries only a message string.
 */
package top.dorlavel.wrench.limiter.exception;

public class WrenchKitLimterException extends RuntimeException {

    public WrenchKitLimterException(String message) {
        super(message);
    }
}
