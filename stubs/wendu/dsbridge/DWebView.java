/* Stand-in for the DSBridge JavaScript bridge's DWebView: an X5 WebView whose page calls the Java
 * objects registered with addJavascriptObject through one JavaScript interface, "_dsbridge", and
 * whose Java side calls the page's handlers with callHandler. */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";

    private final Map<String, Object> javaScriptObjects = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean backgroundPlay;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Makes the object's public {@code @JavascriptInterface} methods callable from the page as
     * {@code namespace.name} (just {@code name} when namespace is null or empty).
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** When true, onPause() leaves the page running (background music keeps playing). */
    public void SetBackGroundPlay(boolean enable) {
        backgroundPlay = enable;
    }

    @Override
    public void onPause() {
        if (!backgroundPlay) {
            super.onPause();
        }
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /** Calls the page's {@code window._handleMessageFromNative({handler, data})}. */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        JSONArray data = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                data.put(JSONObject.wrap(arg));
            }
        }
        JSONObject message = new JSONObject();
        try {
            message.put("handler", method);
            message.put("data", data);
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + method + ": " + e);
            return;
        }
        ValueCallback<String> callback = null;
        if (handler != null) {
            callback = new ValueCallback<String>() {
                @Override
                @SuppressWarnings("unchecked")
                public void onReceiveValue(String value) {
                    handler.onValue((T) parseJsValue(value));
                }
            };
        }
        evaluateOnMainThread("window._handleMessageFromNative(" + message + ")", callback);
    }

    private void evaluateOnMainThread(final String script, final ValueCallback<String> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, callback);
                }
            });
        }
    }

    /** evaluateJavascript reports the script's value as JSON text. */
    private static Object parseJsValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return toJava(new JSONTokener(value).nextValue());
        } catch (JSONException e) {
            return value;
        }
    }

    private static Object toJava(Object jsonValue) {
        return jsonValue == JSONObject.NULL ? null : jsonValue;
    }

    private static String result(int code, Object data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code);
            if (code == 0) {
                ret.put("data", JSONObject.wrap(data));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Result not representable as JSON: " + e);
        }
        return ret.toString();
    }

    private static Method findMethod(Object target, String name, boolean async) {
        try {
            Method method = async
                    ? target.getClass().getMethod(name, Object.class, CompletionHandler.class)
                    : target.getClass().getMethod(name, Object.class);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The object the page reaches as {@code window._dsbridge}. */
    private class Bridge {

        @JavascriptInterface
        public String call(String methodName, String argJson) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javaScriptObjects.get(namespace);
            if (target == null) {
                Log.e(TAG, "No Java object for namespace \"" + namespace + "\" (call " + methodName + ")");
                return result(-1, null);
            }
            try {
                JSONObject args = new JSONObject(argJson);
                Object data = toJava(args.opt("data"));
                String callback = args.has("_dscbstub") ? args.getString("_dscbstub") : null;
                Method async = findMethod(target, name, true);
                Method sync = findMethod(target, name, false);
                Method method = callback != null
                        ? (async != null ? async : sync)
                        : (sync != null ? sync : async);
                if (method == null) {
                    Log.e(TAG, "No @JavascriptInterface method " + methodName
                            + "(Object) or (Object, CompletionHandler)");
                    return result(-1, null);
                }
                Object ret = method == async
                        ? method.invoke(target, data, new PageCallback(callback))
                        : method.invoke(target, data);
                return result(0, ret);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Call " + methodName + " threw", e.getCause());
                return result(-1, null);
            } catch (Exception e) {
                Log.e(TAG, "Call " + methodName + " failed", e);
                return result(-1, null);
            }
        }
    }

    /** Hands an async method's values to the page's callback function named by _dscbstub. */
    private class PageCallback implements CompletionHandler<Object> {

        private final String callback;

        PageCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            deliver(retValue, true);
        }

        @Override
        public void complete() {
            deliver(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            deliver(value, false);
        }

        private void deliver(Object value, boolean complete) {
            if (callback == null) {
                return;
            }
            JSONObject ret = new JSONObject();
            String encoded;
            try {
                ret.put("code", 0);
                ret.put("data", JSONObject.wrap(value));
                ret.put("complete", complete);
                // URLEncoder leaves only [A-Za-z0-9.*_-] and %XX, all safe inside a JS string;
                // decodeURIComponent reads a space only as %20.
                encoded = URLEncoder.encode(ret.toString(), "UTF-8").replace("+", "%20");
            } catch (JSONException | UnsupportedEncodingException e) {
                Log.e(TAG, "Value for " + callback + " not deliverable: " + e);
                return;
            }
            String script = "try{" + callback + "(JSON.parse(decodeURIComponent(\"" + encoded + "\")).data);"
                    + (complete ? "delete window." + callback + ";" : "") + "}catch(e){}";
            evaluateOnMainThread(script, null);
        }
    }
}
