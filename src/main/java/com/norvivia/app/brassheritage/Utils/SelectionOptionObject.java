package com.norvivia.app.brassheritage.Utils;

/**
 * An upload option offered with a recording in ManagedActivity.showPostSheet. The only caller
 * passes an empty list.
 */
public class SelectionOptionObject {
}
