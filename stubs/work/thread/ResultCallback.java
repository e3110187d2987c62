// Stand-in for the thread pool library's result callback: only the members this app calls.
package work.thread;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onFailed(Throwable t);
}
