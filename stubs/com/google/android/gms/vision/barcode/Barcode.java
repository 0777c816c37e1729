// Stand-in for play-services-vision's Barcode (com.google.android.gms.vision.barcode): the text of a scanned code.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public String rawValue;
    public String displayValue;
}
