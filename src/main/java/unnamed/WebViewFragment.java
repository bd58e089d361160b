/*
 * Loads the address passed under "webViewUrl" in a WebView with JavaScript, DOM storage and pinch
 * zoom enabled, but with the zoom buttons hidden. A semi-transparent loading overlay is shown at
 * startup and shown again at each page start. It is hidden when a page finishes or a load error is
 * reported. Pausing the fragment or destroying its view also hides the overlay and stops the
 * spinner.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import org.greenrobot.eventbus.EventBus;

public class WebViewFragment extends BaseToolbarFragment {
    String pageTitle;
    String url;
    ProgressView progressView;
    LinearLayout progressRoot;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Arguments are read before setupWebView, which loads url; with no arguments, url stays
        // null.
        loadArguments();
        EventBus.getDefault().post(new PageIndexEvent(1));
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressRoot = (LinearLayout) findRootViewById(R.id.root_progress);
        // Alpha 75 out of 255 leaves the overlay background mostly transparent.
        progressRoot.getBackground().setAlpha(75);
        progressRoot.setVisibility(View.VISIBLE);
        setupWebView();

    }

    void loadArguments() {
        if (getArguments() != null) {
            url = getArguments().getString("webViewUrl");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressRoot.setVisibility(View.GONE);
        progressView.stop();
    }


    @Override
    public void onPause() {

        super.onPause();
        progressRoot.setVisibility(View.GONE);
        progressView.stop();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    void setupWebView() {
        WebView webView = (WebView) findRootViewById(R.id.webViewMobiett);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the overlay again, so pages opened from links inside the
                // view are covered too.
                progressRoot.setVisibility(View.VISIBLE);
                progressView.start();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressRoot.setVisibility(View.GONE);
                progressView.stop();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressRoot.setVisibility(View.GONE);
                progressView.stop();
            }

        });
        webView.loadUrl(url);
    }
}
