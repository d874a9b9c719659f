/*
 * Event carrying a single int text size, stored unchanged from its constructor.
 */
package com.ixdalio.ellehoroscopelib.events;

public class EventTextSizeChanged {

	public int textSize;
	
	public EventTextSizeChanged(int textSize){
		this.textSize = textSize;
	}
}
