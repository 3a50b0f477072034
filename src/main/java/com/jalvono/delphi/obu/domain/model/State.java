/*
 * A named state whose toString returns its name, or null when unset.
 */
package com.jalvono.delphi.obu.domain.model;

public class State {
	
	public String name;
	
	
	public String toString() {
		return name;
	}

}
