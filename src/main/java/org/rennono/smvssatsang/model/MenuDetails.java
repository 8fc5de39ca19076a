/*
 * Three public string fields, each null until set; there are no methods.
 */
package org.rennono.smvssatsang.model;

public class MenuDetails {
public String ID;
public String Name;
public String ytCode;
}
