/*
 * Supplies three web store tabs, THEME, EXTENSIONS and SIZE. Each tab is a SizeAwareWebView
 * created in instantiateItem that loads an HTML page from bundled assets or from a remote address
 * held in preferences. Each page gets its own WebViewInterface, exposed to JavaScript and, for the
 * first two tabs, registered with InventoryManager. The returned WebView serves as the page key,
 * which isViewFromObject compares by identity. Views are created and removed only on the main
 * thread; on any other thread an exception is logged instead.
 */
package com.sylato.fleksy.settings.activities;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.InventoryManager;
import com.sylato.fleksy.webstore.WebViewInterface;

final class WebStorePagerAdapter extends PagerAdapter
{
	final String[] pageTitles={"THEME","EXTENSIONS","SIZE"};
	final MainActivity activity;
	final MainActivity mainActivity;

	public WebStorePagerAdapter(MainActivity activity, MainActivity mainActivity)
	{
		this.activity = activity;
		this.mainActivity = mainActivity;
	}

	@Override
	public int getCount() {
		// Must match the length of pageTitles, since getPageTitle maps the same three positions.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Off the main thread the view stays in the container and only an exception is logged.
		if(Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			AnalyticsTracker.getInstance(this.mainActivity);
			AnalyticsTracker.logException(new Exception("Trying to remove WebView from non-UI thread!!!"));
		} else
		{
			// Remove the view
			container.removeView((View) object);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if ( position>=0 && position<pageTitles.length )
		{
			return pageTitles[position];
		}
		return "N/A";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		final WebViewInterface webStoreInterface=new WebViewInterface(this.mainActivity);
		WebView webView=new SizeAwareWebView(this, this.mainActivity, position, webStoreInterface);

		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setFocusable(false);

		// The debug flag defaults to true, so bundled assets are loaded unless the preference is
		// switched off.
		boolean local=activity.prefs.getBoolean(this.activity.getString(R.string.assets_webview_debug_key), true);
		String url="file:///android_asset/WebStore/";

		if(local==false)
		{
			// The remote store address is a preference (default the given address), so a run can
			// point it at a local server.
			url=activity.prefs.getString("webstore_url", "http://203.0.113.10/~playground/flstore/WebStore/");
		}

		// Generate the title (and url) for the tab
		CharSequence title=getPageTitle(position);

		// Example: position 1 gives EXTENSIONS, so a local store loads the asset base plus
		// extensions.html. An out-of-range position yields N/A and keeps the bare base URL.
		if ( title.equals(pageTitles[0]) )
		{
			url += "index.html";
			// The THEME interface becomes InventoryManager's first listener, EXTENSIONS registers
			// as the second, and SIZE registers none.
			InventoryManager.getInstance(container.getContext()).setListener(webStoreInterface);
		}
		else if ( title.equals(pageTitles[1]) )
		{
			url += "extensions.html";
			InventoryManager.getInstance(container.getContext()).setSecondListener(webStoreInterface);
		}
		else if( title.equals(pageTitles[2]) ) {
			url += "size.html";
		}

		// Off the main thread the WebView is returned without being loaded, configured for
		// JavaScript or added to the container.
		if(Looper.getMainLooper().getThread() != Thread.currentThread())
		{
			AnalyticsTracker.getInstance(this.mainActivity);
			AnalyticsTracker.logException(new Exception("Trying to create WebView from non-UI thread!!!"));
		} else
		{
			webStoreInterface.setWebView(webView);

			// The spinner overlay is a child of the WebView; WebStorePageClient shows it on page
			// start and hides it on finish.
			LinearLayout progressBarLayout=new LinearLayout(this.mainActivity);
			progressBarLayout.setGravity(Gravity.CENTER);
			ProgressBar progressBar=new ProgressBar(this.mainActivity);
			progressBarLayout.addView(progressBar);

			webView.setWebViewClient(new WebStorePageClient(this, progressBarLayout, local, webStoreInterface));
			webView.addView(progressBarLayout, new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			webView.loadUrl(url);

			webView.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach webStoreInterface under the name AndroidFleksy.
			webView.addJavascriptInterface(webStoreInterface,"AndroidFleksy");
			container.addView(webView, new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return webView;
	}
}
