/*
 * Empty event type with no fields; receivers can tell it apart only by its class.
 */
package com.norvivia.app.brassheritage.Events;

public class ProfileRefreshEvent {
}
