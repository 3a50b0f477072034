package com.jalvono.delphi.obu.ui.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;
import com.jalvono.delphi.obu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Fragment showing an HTML page in a web view. The page is given by {@link #getContentBody()},
 * loaded against the theme's asset folder, and talks to Java through {@link #getJSInterface()}
 * (window.Android in the page); Java calls page functions with {@link #pushDataToWebView}.
 */
public abstract class AbstractWebviewFragment extends DelphiRoboFragment {

    /**
     * Name of the JavaScript interface object in the page.
     */
    public static final String JS_INTERFACE_NAME = "Android";

    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "UTF-8";

    @Inject
    protected DelphiRequestHelper serviceHelper;

    @Inject
    private HtmlResourceHelper htmlResourceHelper;

    @Inject
    private ProgressDialogHelper progressDialogHelper;

    /**
     * The page's web view; null while the fragment has no view.
     */
    protected WebView webview;

    private boolean webViewTransparentBackground = true;
    private boolean pageFinished;
    private final List<String> pendingScripts = new ArrayList<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the HTML of the page, or null while there is none yet.
     */
    public abstract String getContentBody();

    public abstract String getLogTag();

    /**
     * Returns the object the page calls through window.Android.
     */
    public abstract BaseJSInterface<?> getJSInterface();

    /**
     * Returns the asset folder holding the template, relative to the assets root, e.g.
     * "delphi/".
     */
    protected String getTemplateResourcePath(String templateFilename) {
        return htmlResourceHelper.retrieveRelativeHtmlResourcePath(templateFilename);
    }

    /**
     * Returns the stylesheet's path relative to the page, e.g. "../delphi/css/login_page.css".
     */
    protected String getStylesheetResourcePath(String stylesheetFilename) {
        return htmlResourceHelper.retrieveRelativeCssResourcePath(stylesheetFilename);
    }

    /**
     * Whether the web view lets the activity background show through (the default) or paints
     * white. May be called before the view exists.
     */
    public void setWebViewTransparentBackground(boolean transparent) {
        webViewTransparentBackground = transparent;
        if (webview != null) {
            applyBackground();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obu__webview_fragment, container, false);
        webview = (WebView) view.findViewById(R.id.obu__webview);
        configureWebView();
        // Content generated before the view existed (e.g. in onCreate) is shown at once.
        if (getContentBody() != null) {
            loadContent();
        }
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(getJSInterface(), JS_INTERFACE_NAME);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == webview) {
                    webViewOnPageFinished();
                }
            }
        });
        applyBackground();
    }

    private void applyBackground() {
        webview.setBackgroundColor(webViewTransparentBackground ? Color.TRANSPARENT : Color.WHITE);
    }

    /**
     * Loads the current {@link #getContentBody()} into the web view again, e.g. after generating
     * new HTML. Does nothing without a view.
     */
    public void reloadWebViewContent() {
        if (webview == null) {
            Ln.d("%s: no web view to load the page into", getLogTag());
            return;
        }
        loadContent();
    }

    private void loadContent() {
        pageFinished = false;
        pendingScripts.clear();
        webview.loadDataWithBaseURL(htmlResourceHelper.retrieveDefaultHtmlResourcePath(), getContentBody(),
                MIME_TYPE, ENCODING, null);
    }

    /**
     * Called when the page has loaded; runs the page calls pushed while it was loading, in order.
     * Subclasses overriding it must call super.
     */
    public void webViewOnPageFinished() {
        pageFinished = true;
        List<String> scripts = new ArrayList<String>(pendingScripts);
        pendingScripts.clear();
        for (String script : scripts) {
            runScript(script);
        }
    }

    /**
     * Calls the page function jsFunction with the JSON value jsonData as its argument (no argument
     * when null). Calls made before the page has loaded wait for it. May be called from any thread.
     */
    public void pushDataToWebView(String jsFunction, String jsonData) {
        final String script = jsFunction + "(" + (jsonData == null ? "" : jsonData) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            pushScript(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pushScript(script);
                }
            });
        }
    }

    private void pushScript(String script) {
        if (webview == null) {
            Ln.d("%s: no web view, dropped %s", getLogTag(), script);
        } else if (pageFinished) {
            runScript(script);
        } else {
            pendingScripts.add(script);
        }
    }

    @SuppressLint("NewApi")
    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.evaluateJavascript(script, null);
        } else {
            webview.loadUrl("javascript:" + script);
        }
    }

    /**
     * Shows or hides the activity's progress dialog; null texts show none.
     */
    public void showNonCancellableProgressDialog(boolean enable, String title, String message) {
        progressDialogHelper.showNonCancellableProgressDialog(enable, title, message);
    }

    /**
     * Tells the user there is no network, the way the host screen does when it offers it.
     */
    public void showNoConnectivityToast() {
        if (getActivity() instanceof DialogMessageInterface) {
            ((DialogMessageInterface) getActivity()).showNoConnectivityToast();
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.obu__error_noConnectionDialog, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        if (webview != null) {
            webview.removeJavascriptInterface(JS_INTERFACE_NAME);
            webview.stopLoading();
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.destroy();
            webview = null;
        }
        pageFinished = false;
        pendingScripts.clear();
        super.onDestroyView();
    }
}
