/*
 * Read-only key-to-string lookup of build properties, passed to SystemParm's ROM tests.
 */
package com.dallalor.core.sysrom;

/**
 * @Description 统一接口，相当于一个Map
 */

public interface BuildMap
{
    String getValue(String spkey);

    boolean containsKey(String spkey);

    boolean isEmpty();
}
