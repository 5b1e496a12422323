/*
 * An empty final class whose only member is a public no-argument constructor.
 */
package com.prilalix.framework;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}
