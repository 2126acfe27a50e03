/*
 * Runs one prepared Apache HTTP request off the main thread and hands the outcome to a listener on
 * the main thread. onPreExecute may create a progress dialog. doInBackground builds a fresh client
 * with getNewHttpClient, executes the request and packs the status code with a body or reason
 * phrase into a pair. onPostExecute clears the dialog and routes that pair to Success or one of
 * the Fail overloads. Along the way it copies the stored access token into the shared Session
 * field and, on a 200 response with no token yet, stores one taken from a response header.
 */
package com.alrevel.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.alrevel.R;
import com.alrevel.data.Session;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;

import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpTask extends AsyncTask<Void, String, Pair<Integer, String>> {

    /**
     * Static, so each new task overwrites it with its own URI, and tasks alive at the same time
     * all log under the most recently constructed request.
     */
    private static String TAG;
    private Context context;
    private HttpTaskListener responder;
    HttpRequestBase request;
    /**
     * Only set in onPreExecute when isProgressToShow is true, and always reset to null in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Serves both as the dialog text and as the marker compared against the submit_payment string
     * to decide what a 400 response reports.
     */
    String loadingMessage;
    private boolean isProgressToShow;

    public HttpTask(Context myActivity, HttpTaskListener responder, HttpRequestBase toRun, String message, boolean isProgressToShow) {
        this.context = myActivity;
        this.responder = responder;
        request = toRun;
        TAG = "HttpTask " + toRun.getURI().toString();
        this.loadingMessage = message;
        this.isProgressToShow = isProgressToShow;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... params) {
        if (params == null) {
            return null;
        }

        HttpClient httpclient = null;
        try
        {
            httpclient = getNewHttpClient();
            HttpResponse response = httpclient.execute(request);

            try {
                // Reloads the saved token after the request; failures here are only printed so
                // they never discard a response already received.
                PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(context);
                String accessToken = preferenceUtils.getAccessToken(null);
                Session.AccessToken = accessToken;
                Log.d(TAG, "Session.AccessToken null? = " + (Session.AccessToken == null));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Outcome per code: 401 gives the logged body, 400 during payment submission gives the
            // reason phrase, and any other code gives the body.
            Pair<Integer, String> Status;
            Log.d(TAG, "response.getStatusLine().getStatusCode() = " + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_UNAUTHORIZED) {

                // A failed payment submission reports the reason phrase instead of the body
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST && Objects.equals(loadingMessage, context.getString(R.string.submit_payment)))
                    Status = new Pair<Integer, String>(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
                else
                    Status = new Pair<Integer, String>(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity()));

            } else {

                // The entity can be read only once, so it is kept in a local to be both logged and
                // returned.
                String responseBody = EntityUtils.toString(response.getEntity());
                Log.d(TAG, responseBody);
                Status = new Pair<Integer, String>(response.getStatusLine().getStatusCode(), responseBody);

            }

            // When no access token is stored yet, take it from the response header and keep it for later requests
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && (Session.AccessToken == null || Session.AccessToken.isEmpty())) {
                Header header = response.getFirstHeader("48D99B67CCCA4F08954D8A9C2E47998D");
                if (header != null) {
                    Session.AccessToken = header.getValue();
                    PreferenceUtils.getInstance(context).saveAccessToken(Session.AccessToken);
                }
            }
            return Status;

        }catch (Exception ex)
        {
            // httpclient is still null here if getNewHttpClient itself threw.
            ex.printStackTrace();
            Log.d(TAG, "do in back," + httpclient.getParams().toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> APICodeResponse) {
        // Runs on the main thread after doInBackground, receiving its pair or null.
        Log.d(TAG, "onpost, BaseActivity.isProgressToShow = " + isProgressToShow + ", responder name" + context.getClass().getSimpleName());
        try {
            // Exceptions from dismissing, such as a dialog whose window is gone, are swallowed so
            // the listener is still called.
            if (isProgressToShow) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }

        // A null pair means no usable response, so the listener gets a fixed string message
        // instead of a code.
        if (APICodeResponse == null) {
            //Network Error
            if (responder != null) {
                responder.Fail(context.getString(R.string.network_error_please_try_after_sometime));
            }
            return;
        }
        // Only 200 counts as success; for example 201 or 204 goes to Fail with the pair.
        if (APICodeResponse.first == HttpStatus.SC_OK) {
            Log.d(TAG, APICodeResponse.second);
            if (responder != null) {
                responder.Success(APICodeResponse.second);
            }
        } else {
            if (responder != null) {
                responder.Fail(APICodeResponse);
            }
            Log.d(TAG, APICodeResponse.first + " " + APICodeResponse.second);
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onpre, BaseActivity.isProgressToShow = " + isProgressToShow + ", responder name" + context.getClass().getSimpleName());
        if (isProgressToShow) {
            // Whether the dialog is already shown here depends on DialogUtils; onPostExecute only
            // dismisses it if isShowing is true.
            progressDialog = DialogUtils.getProgressDialog(context, "", loadingMessage);
        }
    }

    /**
     * Builds a client with 60000 ms connect and read timeouts, HTTP/1.1 and UTF-8 content, plain
     * http on port 80 and https on 443, over a thread-safe connection manager.
     */
    public static HttpClient getNewHttpClient() {
        int timeOutMillis = 60000;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setSoTimeout(params, timeOutMillis);
        HttpConnectionParams.setConnectionTimeout(params, timeOutMillis);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        HttpClient client = null;
        try {

            SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();

            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", ssf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);


        } catch (Exception e) {
            // client is only assigned in the last step, so any exception during setup makes this
            // return null.
            return client;
        }
        return client;
    }
}
