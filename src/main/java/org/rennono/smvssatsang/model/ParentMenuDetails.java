/*
 * Five public string fields, each null until a caller sets one; no methods.
 */
package org.rennono.smvssatsang.model;

public class ParentMenuDetails {
public String UpdateId;
public String UpdateName;
public String UpdateLink;
public String UpdateSection;
public String UpdateDate;
}
