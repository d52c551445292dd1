/*
 * Opens a WebView page where the user links a bank card, and leaves the screen once the page
 * reports a result. onCreateView takes the URL from the BankCardsPage screen found through
 * ScreenManager and enables JavaScript and wide-viewport layout. It then installs a WebViewClient
 * that shows the progress view when a page starts and hides it when the page finishes.
 */
package app.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.order.BankCardsPage;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import util.StringUtils;

public class CardLinkFragment extends BaseFragment {

    String tag = getClass().getName();

    public static CardLinkFragment newInstance(){
        return new CardLinkFragment();
    }

    @Override
    protected void onNavigationClick() {
        ScreenManager.getInstance().goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layout.fragment__web_view, container, false);
        bindNavigation(v);

        final WebView webView = v.findViewById(ViewIds.content);

        final TextView title = v.findViewById(ViewIds.title);
        final View progress = v.findViewById(ViewIds.progress);
        View btn = v.findViewById(ViewIds.btnClose);
        if (btn!=null)
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenManager.getInstance().goBack();
                }
            });
        // Must be set before loadUrl below, which reads the URL from it.
        cardSource = (BankCardsPage)ScreenManager.getInstance().findScreen(BankCardsPage.class);

        if (title!=null)
            title.setText(getString(StringResources.bank_cards__link_card_title));

        // Wide viewport together with overview mode makes the page scale to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                setVisibilityOf(progress, View.INVISIBLE);
                super.onPageFinished(view, url);
            }
            // Закрываем экран, когда страница сообщает статус привязки карты
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                if (!StringUtils.isBlank(url))
                {
                    // The markers include the leading and trailing ampersand, so status must sit
                    // between other query parameters; a URL ending in &status=confirmed does not
                    // match. Any of the three values navigates back, yet the call to super and the
                    // progress update below still run.
                    if (url.contains("&status=confirmed&") || url.contains("&status=refused&") || url.contains("&status=open&"))
                        ScreenManager.getInstance().goBack();
                }
                super.onPageStarted(view, url, favicon);
                setVisibilityOf(progress, View.VISIBLE);
            }
        });
        // Loading starts only after the client is installed, so the first page's start and finish
        // reach the callbacks above.
        webView.loadUrl(cardSource.getUrl());
        return v;
    }

    BankCardsPage cardSource;

    @Override
    public String getTitle() {
        return "Добавление карты";
    }
}
