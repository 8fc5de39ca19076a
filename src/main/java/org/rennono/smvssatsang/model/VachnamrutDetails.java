/*
 * One string and two int fields; the ints default to 0 and the string to null.
 */
package org.rennono.smvssatsang.model;

public class VachnamrutDetails {
public String vachnamrutName;
public int start_no;
public int total;
}
