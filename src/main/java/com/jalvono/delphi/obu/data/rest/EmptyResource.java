package com.jalvono.delphi.obu.data.rest;

/**
 * The resource of a rest method whose response carries no body worth parsing.
 */
public class EmptyResource implements Resource {
}
