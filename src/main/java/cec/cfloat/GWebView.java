/*
 * A WebView subclass that adds nothing beyond the context constructor.
 */
package cec.cfloat;

import android.content.Context;
import android.webkit.WebView;

class GWebView extends WebView {

    GWebView(Context context) {
        super(context);
    }
}
