/*
 * Checked exception whose only constructor wraps another Throwable as its cause.
 */
package in.cyritro.core.utils;

public final class LoginFailedException extends Exception {
    public LoginFailedException(Throwable cause) {
        super(cause);
    }
}
