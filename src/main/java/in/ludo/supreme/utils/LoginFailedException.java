/*
 * Checked exception for a failed login; it keeps the underlying failure as its cause.
 */
package in.ludo.supreme.utils;

public final class LoginFailedException extends Exception {
    public LoginFailedException(Throwable th) {
        super(th);
    }
}
