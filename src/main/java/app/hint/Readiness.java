/*
 * Callback that answers a yes/no readiness check.
 */
package app.hint;

public interface Readiness {
    boolean check();
}
