/*
 * Adds or updates one email address on a mailing list from a background thread. A GET first asks
 * whether the subscriber exists. A 200 reply leads to a PUT of fresh details to the subscriber
 * URL; any other status leads to a POST to the list URL. SubscriberSync builds the URLs, the auth
 * header and the body. Each request uses a new HTTP client, and the previous client is shut down
 * first.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class SubscribeTask extends AsyncTask<Context, Void, Void> {
    /**
     * Sent both in the query string and in the JSON body.
     */
    private String email;

    public SubscribeTask(String email) {
        this.email = email;
    }

    @Override
    protected final Void doInBackground(Context... contexts) {

        // Only the first context is used, so execute must be given at least one.
        Context context = contexts[0];

        DefaultHttpClient client = null;
        try {

            boolean isSubscribed = true;
            client = new DefaultHttpClient();
            HttpGet checkRequest = new HttpGet(SubscriberSync.getSubscriberUrl(context, email, true));
            checkRequest.setHeader("Authorization", SubscriberSync.getAuthHeader());
            checkRequest.setHeader("Accept", "application/json");
            checkRequest.setHeader("Content-type", "application/json");

            HttpResponse response = client.execute(checkRequest);
            // Only exactly 200 counts as subscribed: 404 and 500 both lead to a POST, while a
            // network error ends the task before any write.
            if (response.getStatusLine().getStatusCode() == 200) {
                // Already subscribed: isSubscribed stays true.
            } else {
                isSubscribed = false;
            }

            if (isSubscribed) {
                client.getConnectionManager().shutdown();
                client = new DefaultHttpClient();
                //already subscribed -> PUT update
                HttpPut updateRequest = new HttpPut(SubscriberSync.getSubscriberUrl(context, email, true));
                updateRequest.setEntity(new StringEntity(SubscriberSync.buildSubscriberJson(context, email, true)));
                updateRequest.setHeader("Authorization", SubscriberSync.getAuthHeader());
                updateRequest.setHeader("Accept", "application/json");
                updateRequest.setHeader("Content-type", "application/json");

                response = client.execute(updateRequest);

                response.getEntity().getContent();

            } else {
                client.getConnectionManager().shutdown();
                client = new DefaultHttpClient();
                //not yet subscribed -> POST add
                HttpPost request = new HttpPost(SubscriberSync.getApiUrl(context, true));
                request.setEntity(new StringEntity(SubscriberSync.buildSubscriberJson(context, email, true)));
                request.setHeader("Authorization", SubscriberSync.getAuthHeader());
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
                response = client.execute(request);
                response.getEntity().getContent();

            }
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Shuts down whichever client was created last, including after the error paths, which
            // only print the exception; the task always returns null.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return null;
    }
}
