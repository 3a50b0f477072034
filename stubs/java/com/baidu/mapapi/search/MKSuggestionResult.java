/*
 * Stand-in for the Baidu map SDK (a map renderer, not served here and not rebuilt): a search
 * suggestion answer. The stand-in search never produces one; the app only names the type.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
