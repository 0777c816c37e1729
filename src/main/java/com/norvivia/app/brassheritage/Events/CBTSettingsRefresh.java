/*
 * Empty marker class with no fields; an instance carries only its type.
 */
package com.norvivia.app.brassheritage.Events;

public class CBTSettingsRefresh {
}
