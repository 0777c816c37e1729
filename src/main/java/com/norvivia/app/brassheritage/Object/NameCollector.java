/*
 * Contract for objects that expose a string id and a name.
 */
package com.norvivia.app.brassheritage.Object;

public interface NameCollector {
    String getId();
    String getName();
}
