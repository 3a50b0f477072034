/*
 * Resolves theme-aware asset paths for HTML pages, templates and stylesheets, in relative or
 * absolute form.
 */
package com.jalvono.delphi.obu.ui.webview;

public interface HtmlResourceHelper {
    String retrieveAbsoluteHtmlResourcePath(String resourceFileName);

    String retrieveRelativeHtmlResourcePath(String resourceFileName);

    String retrieveDefaultHtmlResourcePath();

    String retrieveRelativeCssResourcePath(String stylesheetFilename);
}
