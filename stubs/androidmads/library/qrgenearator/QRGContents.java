// Stand-in for QRGenearator (androidmads.library.qrgenearator): the kinds of content a QR code holds (text only here).
package androidmads.library.qrgenearator;

public class QRGContents {

    public static final class Type {
        public static final String TEXT = "TEXT_TYPE";
    }
}
