/*
 * Contract for objects that answer a yes/no network query through getNet().
 */
package com.caldetra.xqsAscan;

public interface INetListener {
	public boolean getNet();
}
