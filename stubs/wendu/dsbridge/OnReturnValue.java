/* Stand-in for the DSBridge JavaScript bridge's OnReturnValue: receives what a page handler called
 * through DWebView.callHandler returned. */
package wendu.dsbridge;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
