/*
 * Wraps a WebView's print adapter so that layout, write and finish all pass straight to the
 * wrapped adapter, and adds one step: when printing ends, the WebView navigates back in its
 * history. The caller supplies both the delegate adapter and the WebView it came from.
 */
package com.cyberix.vinscanner;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

public class PrintDocumentAdapterWrapper extends  PrintDocumentAdapter {

    private final PrintDocumentAdapter delegate;
    WebView webView;

    public PrintDocumentAdapterWrapper(PrintDocumentAdapter delegate, WebView webView){
        this.delegate=delegate;
        this.webView = webView;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        delegate.onWrite(pages, destination, cancellationSignal, callback);
    }

    @Override
    public void onFinish() {
        delegate.onFinish();
        // Runs after the delegate's own cleanup; onFinish is called whether the job completed or
        // was cancelled, so the WebView goes back in both cases.
        webView.goBack();
    }
}
