/*
 * Builds a URL-encoded form body from the parameter pairs and sends it with the configured HTTP
 * method to the first URL given to execute, reading the whole reply on the background thread.
 * onPostExecute then hands that text to the caller on the UI thread.
 */
package com.syraro.repairgreen;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Sends the params as a form to the URL handed to execute, in the background, and hands the
 * server's reply to the caller's asyncResponse. A request that can't be sent or read gives "0".
 */
public class AsyncRequest extends AsyncTask<String, Integer, String> {

	OnAsyncRequestComplete caller;
	String method;
	ArrayList<NameValuePair> parameters;

	public AsyncRequest(Activity a, String m, ArrayList<NameValuePair> p) {
		// The cast throws ClassCastException unless the activity implements
		// OnAsyncRequestComplete.
		caller = (OnAsyncRequestComplete) a;
		method = m;
		parameters = p;
	}

	public interface OnAsyncRequestComplete {
		public void asyncResponse(String response);
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : parameters) {
				// '&' goes only between pairs, so two pairs give name=Ravi&mobile=9876543210 with
				// no trailing separator.
				if (body.length() > 0) {
					body.append('&');
				}
				// URLEncoder turns spaces into '+', so "12 Main Road" is sent as 12+Main+Road.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}

			// Only urls[0] is used. With no URL the index error is caught and "0" is returned.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a reply of "1\n" becomes "1".
				reply.append(line);
			}
			reader.close();
			return reply.toString();
		} catch (Exception e) {
			return "0";
		}
	}

	@Override
	protected void onPostExecute(String response) {
		caller.asyncResponse(response);
	}
}
