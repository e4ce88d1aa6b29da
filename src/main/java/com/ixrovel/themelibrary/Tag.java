/*
 * Plain holder for a tag's name, its count as text, and a selection flag.
 */
package com.ixrovel.themelibrary;

public class Tag {

    public boolean selected  = false;
    public String name = "Name";
    public String count = "0";
}
