package com.jalvono.delphi.obu.data.rest;

/**
 * Marker for anything a rest method can return as its parsed result.
 */
public interface Resource {
}
