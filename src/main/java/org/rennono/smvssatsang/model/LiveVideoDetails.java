/*
 * A plain holder of three public string fields, with no behaviour.
 */
package org.rennono.smvssatsang.model;

public class LiveVideoDetails {
	public String Title;
	public String ytCode;
	public String Status;
}
