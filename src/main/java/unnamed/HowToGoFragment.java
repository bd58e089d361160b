/*
 * Shows a web page in a WebView with JavaScript on, covering it with a translucent progress
 * overlay while a page loads. The WebViewClient shows the overlay on each page start and hides it
 * on finish or error, and pausing or destroying the screen hides it too.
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

public class HowToGoFragment extends BaseToolbarFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_how_to_go_web_view;
    }

    ProgressView progressView;

    LinearLayout rootProgressLayout;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        setTitle(getResources().getString(R.string.page_how2go));

        // PAGE INDEX
        EventBus.getDefault().post(new PageIndexEvent(1));

        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        rootProgressLayout = (LinearLayout) findRootViewById(R.id.root_progress);
        // Alpha 75 of 255 keeps the overlay see-through; it is shown before loading starts.
        rootProgressLayout.getBackground().setAlpha(75);
        rootProgressLayout.setVisibility(View.VISIBLE);
        loadHowToGoPage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootProgressLayout.setVisibility(View.GONE);
        // Stopping the animation here keeps it from running once the screen is gone.
        progressView.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        rootProgressLayout.setVisibility(View.GONE);
        progressView.stop();
    }

    void loadHowToGoPage() {

        WebView howToGoWebView = (WebView) findRootViewById(R.id.webViewHowToGo);

        WebSettings howToGoWebViewSettings = howToGoWebView.getSettings();
        howToGoWebViewSettings.setJavaScriptEnabled(true);
        howToGoWebView.setWebViewClient(new WebViewClient() {

            // Every navigation inside the WebView, including links the page follows, brings the
            // overlay back.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                rootProgressLayout.setVisibility(View.VISIBLE);
                progressView.start();

                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                rootProgressLayout.setVisibility(View.GONE);
                progressView.stop();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Errors hide the overlay so the page is not left covered by the spinner.
                rootProgressLayout.setVisibility(View.GONE);
                progressView.stop();

            }


        });

        howToGoWebView.loadUrl("https://map.transit.example/");
    }
}
