/*
 * Tracks web store page loads. A centered progress overlay is shown when a page starts and hidden
 * once it finishes, right after the WebViewInterface is told to set the platform.
 */
package com.sylato.fleksy.settings.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.webstore.WebViewInterface;

final class WebStorePageClient extends WebViewClient
{
	final WebStorePagerAdapter pager;
	final LinearLayout layout;
	final boolean debugMode;
	final WebViewInterface webStoreInterface;

	WebStorePageClient(WebStorePagerAdapter pager, LinearLayout layout, boolean local, WebViewInterface webStoreInterface)
	{
		this.pager = pager;
		this.layout = layout;
		this.debugMode = local;
		this.webStoreInterface = webStoreInterface;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		this.layout.setVisibility(View.VISIBLE);
		// debugMode holds the local flag, so the loading toast with the URL appears only for
		// remote store pages.
		if (!this.debugMode)
		{
			FleksyUtils.showToast("Loading: " + url, this.pager.mainActivity);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Runs on every finished load, before the overlay is hidden.
		this.webStoreInterface.setPlatform();
		this.layout.setVisibility(View.GONE);
	}
}
