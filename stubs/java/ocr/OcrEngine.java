/*
 * Stand-in for an OCR engine (the text recogniser the study-code capture screen,
 * com.renrevex.reg.OCRCaptureActivity, hands its photos to; the real engine can't be had).
 * It reads no pixels: recognize answers with the text fed through the static hook
 * setRecognizedText, or null (nothing recognised) when none was fed.
 */
package ocr;

public class OcrEngine {

    private static volatile String recognizedText;

    /**
     * The hook: the text the next recognitions give, or null for "nothing recognised".
     */
    public static void setRecognizedText(String text) {
        recognizedText = text;
    }

    /**
     * Recognises the text in a JPEG photo; null when nothing is recognised.
     */
    public String recognize(byte[] jpegData) {
        return recognizedText;
    }
}
