/* Stand-in for the DSBridge JavaScript bridge's CompletionHandler: how an asynchronous Java method
 * called from the page (and the project's own background tasks) hands back progress and its result. */
package wendu.dsbridge;

public interface CompletionHandler<T> {

    /** Delivers the final result. */
    void complete(T retValue);

    /** Finishes without a result. */
    void complete();

    /** Delivers an intermediate value; the call stays open. */
    void setProgressData(T value);
}
