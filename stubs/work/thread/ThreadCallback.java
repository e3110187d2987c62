// Stand-in for the thread pool library's task callback: only the members this app calls.
package work.thread;

public interface ThreadCallback {
    void onError(String threadName, Throwable t);

    void onCompleted(String threadName);

    void onStart(String threadName);
}
