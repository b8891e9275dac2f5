/*
 * Callback whose single onSuccess method reports a completed document upload, with no data passed.
 */
package by.evmetia.tsd.global.interfaces;

public interface OnUploadDocumentListener {
    void onSuccess();
}
