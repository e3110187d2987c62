/*
 * Helper that returns the given Readiness object's check() result.
 */
package app.hint;

public final class ReadyChecks {
    public static boolean isReady(Readiness readiness) {
        return readiness.check();
    }
}
