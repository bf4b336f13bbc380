/*
 * Opens a full-screen web view on the server's postcode search page and returns the chosen address
 * to the calling activity as its result. The page's JavaScript calls the bridge, which posts to a
 * main-thread Handler. There, finishWithResult either rejects an incomplete selection with a
 * prompt or packs the fields into result extras and finishes.
 */
package com.tallaren.mova;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.api.AppConstants;
import app.dialog.MessageDialog;
import app.model.EventCode;

public class DaumWebViewActivity extends BaseActivity {
    private final String logTag = this.getClass().getName();
    private LinearLayout rootLayout = null;
    private WebView webView = null;
    private Handler handler = null;


    /**
     * For RESULT_OK, the address type, zip code and address must all be non-null and non-empty.
     * Otherwise a prompt is shown and the page stays open for another choice. extraAddress is not
     * checked and may be empty or null. The extras are added only for RESULT_OK, so any other
     * result code is set with an empty Intent.
     */
    private void finishWithResult(int result, String addressType, String zipCode,
                                       String address, String extraAddress, int resultSeq) {
        if (result == RESULT_CANCELED) {
            finish();
        }

        if (result == RESULT_OK) {
            if (addressType == null || addressType.equals("") ||
                    zipCode == null || zipCode.equals("") ||
                    address == null || address.equals("")) {
                MessageDialog.getInstance().show(this,
                        null,
                        null, "우편번호를 선택해 주시기 바랍니다.");
                return;
            }
        }

        Intent intent = new Intent();
        if (result == RESULT_OK) {
            intent.putExtra("ADDRESS_TYPE", addressType);
            intent.putExtra("ZIP_CODE", zipCode);
            intent.putExtra("ADDRESS", address);
            intent.putExtra("EXTRA_ADDRESS", extraAddress);
            intent.putExtra("SEQ", resultSeq);
        }

        setResult(result, intent);
        finish();
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground));
        setContentView(rootLayout);

        webView = new WebView(this);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        rootLayout.addView(webView);
    }

    // Called from the postcode page's JavaScript; forwards the chosen address to the UI thread.
    private class PostcodeBridge {
        /**
         * The annotation is what exposes this method to the page on API 17 and later. Calls arrive
         * on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        public void setAddress(final int result,
                               final String addressType,
                               final String zipCode,
                               final String address,
                               final String extraAddress,
                               final int resultSeq) {
            // Uses the Handler created in onCreate, so it depends on onCreate having run before
            // the page calls in.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(result, addressType, zipCode, address, extraAddress, resultSeq);
                }
            });
        }
    }

    /**
     * The bridge is registered before loadUrl, so the object is present when the page loads.
     * JavaScript and automatic window opening are enabled because the search page needs them.
     */
    public void loadPostcodePage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new PostcodeBridge(),"DaumPostcode");
        webView.setWebChromeClient(new WebChromeClient());

        // The URL is the server base plus the DaumWebView event's text.
        final String url = AppConstants.getServerUrl() + EventCode.DaumWebView.getText();
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.buildLayout();
        this.loadPostcodePage();
        // The handler is assigned after loading starts. It is only read later, when the page calls
        // setAddress.
        handler = new Handler();
    }
}
