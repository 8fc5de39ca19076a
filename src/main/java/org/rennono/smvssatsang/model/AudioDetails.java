/*
 * Holds three public string fields; there are no methods or checks.
 */
package org.rennono.smvssatsang.model;

public class AudioDetails {
	public String AudioCatId;
	public String AudioCatName;
	public String AudioParentId;
}
