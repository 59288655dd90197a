/*
 * Builds a javascript: URL that calls a named page function inside try/catch and loads it into the
 * owner's WebView; WebViewInterface.callJavaScript posts it to the main looper.
 */
package com.sylato.fleksy.webstore;

/**
 * Runnable to call JS on the UI thread
 */
final class JsCallRunnable implements Runnable {
    final WebViewInterface owner;
    final String functionName;
    final Object[] arguments;

    JsCallRunnable(WebViewInterface wvi, String s, Object[] os) {
        owner = wvi;
        functionName = s;
        arguments = os;
    }

    public final void run() {
        StringBuilder str = new StringBuilder();
        str.append("javascript:try{").append(functionName).append("(");
        for (int inc = 0; inc < arguments.length; inc++) {
            Object arg = arguments[inc];
            // Only String arguments are emitted; any other type is skipped.
            if (arg instanceof String) {
                // escape so the value reaches JS unchanged inside the single-quoted literal
                str.append("'").append(((String) arg).replace("\\", "\\\\").replace("'", "\\'")).append("'");
                if (inc < (arguments.length - 1)) {str.append(",");}
            }
        }
        // A script error is passed back through the bridge object's onError method, with the page
        // URL as a prefix.
        str.append(")}catch(error){" + WebViewInterface.NAME + ".onError(document.URL + ': ' + error.message);}");

        owner.view.loadUrl(str.toString());
    }
}
