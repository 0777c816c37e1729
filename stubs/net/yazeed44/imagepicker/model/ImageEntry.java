// Stand-in for the yazeed44 MultiImagePicker's ImageEntry (net.yazeed44.imagepicker.model): one picked image, as a file path.
package net.yazeed44.imagepicker.model;

public class ImageEntry {
    public final String path;

    public ImageEntry(String path) {
        this.path = path;
    }
}
