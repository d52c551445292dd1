/*
 * Shows a web page for the current CheckMessage screen, taking both the URL and the title from it.
 * The title is kept in pageUrl, which getTitle returns. It starts as the class name and is
 * replaced whenever the current screen is a CheckMessage, once in the constructor and again in
 * onCreateView. For any other screen the web view is configured but no page is loaded.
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

import app.order.BasePage;
import app.order.CheckMessage;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;

/**
 * Uniform web view to display remote content.
 */
public class WebViewFragment extends BaseFragment {

	String pageUrl;

	public static WebViewFragment newInstance() {
		return new WebViewFragment();
	}

	public WebViewFragment() {
		pageUrl = getClass().getName();
		BasePage page = ScreenManager.getInstance().getCurrentScreen();
		if(page instanceof CheckMessage)
			pageUrl = ((CheckMessage) page).getTitle();
	}

	@Override
	protected void onNavigationClick() {
		ScreenManager.getInstance().goBack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(Layout.fragment__web_view, container, false);
		bindNavigation(page);

		final WebView webView = page.findViewById(ViewIds.content);
		// Wide viewport together with overview mode scales the page's width to fit the view.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		
		final TextView titleView = page.findViewById(ViewIds.title);
		final View progressView = page.findViewById(ViewIds.progress);
		View closeButton = page.findViewById(ViewIds.btnClose);
		if( closeButton != null ) {
			closeButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScreenManager.getInstance().goBack();
				}
			});
		}

		BasePage screen = ScreenManager.getInstance().getCurrentScreen();
		if( screen instanceof CheckMessage ) {
			CheckMessage page2 = (CheckMessage) screen;
			if(titleView!=null)
				titleView.setText(page2.getTitle());
			pageUrl = page2.getTitle();

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// The client shows the progress view when a page starts loading and hides it when the
			// page finishes, including pages reached by navigation inside the view.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					setVisibilityOf(progressView, View.INVISIBLE);
					super.onPageFinished(view, url);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					setVisibilityOf(progressView, View.VISIBLE);
				}
			});
			webView.loadUrl(page2.getUrl());
		}
		return page;
	}
	
	@Override
	public String getTitle() {
		return pageUrl;
	}

}
