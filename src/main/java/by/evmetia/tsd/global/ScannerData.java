/*
 * Holds one scanned barcode; the constructor stores null as an empty string, so the field starts
 * non-null.
 */
package by.evmetia.tsd.global;

/**
 * Отсканированный код
 */
public class ScannerData {

    public String barcode;

    public ScannerData(String barcode) {
        this.barcode = barcode == null ? "" : barcode;
    }
}
