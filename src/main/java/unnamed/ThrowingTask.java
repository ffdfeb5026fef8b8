/*
 * A unit of work that, unlike Runnable, may throw a checked exception.
 */
package unnamed;

public interface ThrowingTask {

    void run() throws Exception;

}
