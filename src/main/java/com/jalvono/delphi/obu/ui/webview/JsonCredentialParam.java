package com.jalvono.delphi.obu.ui.webview;

/**
 * Credentials a login page sends as JSON: {"username": "...", "password": "..."}.
 */
public class JsonCredentialParam {
    public String username;
    public String password;
}
