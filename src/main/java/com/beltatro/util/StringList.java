/*
 * Appendable, iterable list of strings that can also copy itself into arrays, whole or by range.
 */
package com.beltatro.util;

/**
 * 字符串列表.
 * 
 */
public interface StringList extends Iterable<String> {
    public boolean add( String element );

    public String get( int position );

    public int size();

    public String[] toStringArray();

    public String[] toStringArray( int from, int to );
}
