/*
 * WebView that tells its WebViewInterface when its size changes, but only when it sits at the SIZE
 * page's position.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.webkit.WebView;

import com.sylato.fleksy.webstore.WebViewInterface;

final class SizeAwareWebView extends WebView {
	final WebStorePagerAdapter adapter;
	final int position;
	final WebViewInterface webStoreInterface;

	SizeAwareWebView(WebStorePagerAdapter adapter, Context context, int position, WebViewInterface webStoreInterface)
	{
		super(context);
		this.adapter = adapter;
		this.position = position;
		this.webStoreInterface = webStoreInterface;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh)
	{
		super.onSizeChanged(w, h, ow, oh);
		CharSequence title = adapter.getPageTitle(position);
		// Positions outside pageTitles yield N/A from getPageTitle, which never matches. As a
		// result only position 2 triggers onKeyboardSizeChanged.
		if (title.equals(adapter.pageTitles[2]))
		{
			this.webStoreInterface.onKeyboardSizeChanged();
		}
	}
}
