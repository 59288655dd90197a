/*
 * Searches GIFs off the main thread, either for one item view or for the whole panel. In
 * doInBackground, fetchGifs builds the request URL and turns each entry of the JSON "data" array
 * into a [preview, original] URL pair in results. onPostExecute then consumes that list on the
 * main thread. A non-null target asks for one still image, and a null one asks for 48 downsampled
 * previews for the panel.
 */
package com.sylato.fleksy.candy;

import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sylato.fleksy.gifs.GifItemView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

final class GifSearchTask extends AsyncTask
{
	GifSearchTask(GifPanel gifPanel, GifItemView gifItemView, String what)
	{
		owner = gifPanel;
		target = gifItemView;
		query = what;
	}

    protected final Object doInBackground(Object params[])
    {
        return fetchGifs();
    }

    protected final void onPostExecute(Object result)
    {
        // A single item view takes the first pair's preview URL for both of its URLs. An empty
        // list leaves the panel's items untouched, yet the adapter is notified in every case.
        if(target != null && !results.isEmpty())
        {
            String url = results.get(0).get(0);
            target.setGifUrls(url, url);
        } else
        if(!results.isEmpty())
        	owner.updateItems(results);
        owner.adapter.notifyDataSetChanged();
    }

    private String buildUrl()
    {
        // a single result when filling one item view, a full page otherwise
        String limit = target != null ? "1" : String.valueOf(48);
        // The API's base address is a setting, with the service's own address as default.
        StringBuilder stringBuilder = new StringBuilder(PreferenceManager.getDefaultSharedPreferences(owner.context).getString("gif_api_url", "http://api.giphy.com/v1/gifs/"));
        // Matched case-insensitively, so "Trending" also yields the lowercase trending endpoint
        // followed by "?".
        if(query.equalsIgnoreCase("trending"))
        {
            stringBuilder.append(query.toLowerCase());
            stringBuilder.append("?");
        } else
        {
            stringBuilder.append("search?q=");
            String terms[];
            int count;
            int index;
            terms = query.split(" ");
            count = terms.length;
            index = 0;
            // Each space-separated term is URL-encoded and followed by '+', so "cute cat" becomes
            // "search?q=cute+cat+&" ahead of the key, limit, offset and rating parameters.
            while(index < count) 
            {
                String term = terms[index];
                stringBuilder.append(Uri.encode(term));
                stringBuilder.append("+");
                index++;
            }
            stringBuilder.append("&");
        }
        stringBuilder.append("api_key=");
        stringBuilder.append("YOUR_GIPHY_API_KEY");
        stringBuilder.append("&limit=");
        stringBuilder.append(limit);
        stringBuilder.append("&offset=0&rating=g");
        return stringBuilder.toString();
    }

    private Void fetchGifs()
    {
        // results is created before the early return, so onPostExecute finds a list. A query
        // containing "giphy" ends with that list empty and sends no request.
        results = new ArrayList<List<String>>();
        if(query.contains("giphy"))
            return null;
        HttpGet httpget;
        httpget = new HttpGet(buildUrl());
        DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
        try
        {
            JSONObject jsonobject = new JSONObject(EntityUtils.toString(defaulthttpclient.execute(httpget).getEntity(), "UTF-8"));
            JSONArray jsonarray;
            int i;
            jsonarray = jsonobject.getJSONArray("data");
            i = 0;
            while(i < jsonarray.length()) 
            {
                JSONObject gif = jsonarray.getJSONObject(i);
                String imageSize = "fixed_height_downsampled";
                if(target != null)
                    imageSize = "downsized_still";
                JSONObject images = gif.getJSONObject("images");
                String previewUrl = images.getJSONObject(imageSize).getString("url");
                String originalUrl = images.getJSONObject("original").getString("url");
                // Index 0 holds the preview and index 1 the original, and onPostExecute reads
                // index 0.
                List<String> arraylist = new ArrayList<String>();
                arraylist.add(previewUrl);
                arraylist.add(originalUrl);
                results.add(arraylist);
                i++;
            }
        }
        catch(Exception exception)
        {
            // Pairs parsed before a failure stay in results, so a partial list can still reach the
            // panel or item view.
            httpget.abort();
            exception.printStackTrace();
        }
        finally
        {
            defaulthttpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    final GifPanel owner;
    final String query;
    List<List<String>> results;
    final GifItemView target;
}
