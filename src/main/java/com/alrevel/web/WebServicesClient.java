/*
 * Builds HTTP requests for the app's remote service and hands each one to an HttpTask together
 * with the caller's listener and a message string. Most request methods follow one path. They
 * check connectivity with IsConnected and show the not-connected dialog when offline. Otherwise
 * they pick the test or prod base URL from Session.TrainingMode, append a path resource and
 * sometimes an id or query, and set the JSON content type, the User-Agent and usually the
 * Session.AccessToken header. JSON bodies are serialized with Gson from static Session fields, so
 * those fields must be filled before the call, and SubmitPayment also writes back to Session.
 * MySSLSocketFactory supplies TLS sockets that are limited to TLSv1.2 on API levels 19 and 20.
 */
package com.alrevel.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrevel.BaseOrderActivity;
import com.alrevel.R;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Session;
import com.alrevel.data.json.CanSaleTaxDetail;
import com.alrevel.data.json.ConfirmOrderRequest;
import com.alrevel.data.json.CustomerPacket;
import com.alrevel.data.json.SubmitCustomerRequest;
import com.alrevel.data.json.SubmitCustomerRequestObject;
import com.alrevel.data.json.SubmitCustomerRequestWithRecordSaleId;
import com.alrevel.data.json.SubmitOrderItem;
import com.alrevel.data.json.SubmitOrderRequestObject;
import com.alrevel.utilites.DialogUtils;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.utilites.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * WebServicesClient declares only static members; all shared request state is read from Session at
 * the moment each method runs.
 */
public class WebServicesClient
{

	/**
	 * Log tag for the debug lines below; sendReciept passes the same literal directly instead.
	 */
	private static final String TAG = "WebServicesClient";

	/**
	 * Returns false when there is no active network, otherwise whether that network is connected
	 * or connecting.
	 */
	private static boolean IsConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext; the truststore given
	 * to the constructor reaches only the superclass, not the sockets made below.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory
	{
		/**
		 * Created during construction before the constructor body runs init; getInstance can throw
		 * NoSuchAlgorithmException, which is why the constructor declares it.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);
			// Use the platform's default trust managers so server certificates are verified
			sslContext.init(null, null, null);
		}

		/**
		 * Layers TLS over an already connected socket; autoClose is passed through, so when it is
		 * true, closing the SSL socket also closes the underlying one.
		 */
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException
		{
			// The range is KITKAT inclusive to LOLLIPOP exclusive, i.e. API 19 and 20 only; every
			// other level gets the platform's default protocol list unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return enableTLSOnSocket(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
			} else {
				return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			}
		}

		/**
		 * Unconnected variant that the HTTP client connects later; it applies the same API-level
		 * rule as the layered overload.
		 */
		@Override
		public Socket createSocket() throws IOException
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				return enableTLSOnSocket(sslContext.getSocketFactory().createSocket());
			} else {
				return sslContext.getSocketFactory().createSocket();
			}
		}

		/**
		 * Replaces the enabled protocol list with TLSv1.2 alone, so a server offering only older
		 * versions fails the handshake on those API levels; null and non-SSL sockets are returned
		 * untouched.
		 */
		private Socket enableTLSOnSocket(Socket socket) {
			if (socket != null && (socket instanceof SSLSocket)) {
				((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
			}
			return socket;
		}
	}

	/**
	 * PNG-compresses the bitmap and returns URL-safe Base64, which uses - and _ in place of + and
	 * /; without NO_WRAP the Android encoder also inserts line breaks.
	 */
	private static String encodeToBase64(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.URL_SAFE);
	}

	/**
	 * Decodes with DEFAULT flags; BitmapFactory returns null when the bytes do not form a
	 * decodable image.
	 */
	private static Bitmap decodeBase64(String input)
	{
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	/**
	 * Authenticates against the test_url or prod_url base, not the core base used by the other
	 * calls. The client id header value is the configured id with versionName appended; for
	 * example, version 3.2 adds the text 3.2 directly after the id. Session.User must be set,
	 * since its UserName and Password are sent as headers.
	 */
	public static void RequestAuth(Context context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_url) + context.getString(R.string.auth_url));
			} else {
				finalUrl = (context.getString(R.string.prod_url) + context.getString(R.string.auth_url));
			}
			// Read here because versionName is appended to the client id header below.
			PackageInfo info = getPackageInfo(context);
			Log.d(TAG, "Login Url = " + finalUrl);
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			if(Session.TrainingMode) {
				httppost.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httppost.setHeader(context.getString(R.string.client_secret), context.getString(R.string.test_client_secret));
			} else {
				httppost.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httppost.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			// Credentials travel in these two custom headers rather than in a body; this POST
			// carries no entity.
			httppost.setHeader("Username-29239E59E0924FC4", Session.User.UserName);
			httppost.setHeader("Password-29239E59E0924FC4", Session.User.Password);
			httppost.setHeader("User-Agent", getUserAgent(context));
			// The auth call is the only one here that sends neither the access token header nor a
			// body.
			HttpTask auth = new HttpTask(context, listener, httppost, context.getString(R.string.request_auth), true);
			auth.execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Looks up this app's own package; NameNotFoundException is swallowed and null is returned,
	 * and callers read versionName from the result directly.
	 */
	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo info = null;
		PackageManager manager = context.getPackageManager();
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) { }
		return info;
	}

	/**
	 * Fetches configuration from the core base. It sends the client id and secret pair as well as
	 * the access token header, so the token header carries whatever Session.AccessToken holds at
	 * call time.
	 */
	public static void RequestConfig(Context context, HttpTaskListener listener, boolean isProgressToShow)
	{
		// check for internet connection
		if (IsConnected(context)) {
			String finalUrl;
			if (Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.config_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.config_url));
			}
			PackageInfo info = getPackageInfo(context);
			Log.d(TAG, "Config URL = " + finalUrl);
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("User-Agent", getUserAgent(context));
			if(Session.TrainingMode) {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.test_client_secret));
			} else {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			// Token-bearing requests throughout this class reuse this same fixed header name.
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			// isProgressToShow is forwarded as HttpTask's fourth argument, where most other
			// methods pass a literal true.
			new HttpTask(context, listener, httpget, context.getString(R.string.retrieving_products),
					isProgressToShow).execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * dealerSessionID is appended as decimal text directly after the path resource with no
	 * separator, so any slash must already end that resource; for example, 42 adds the text 42.
	 */
	public static void RequestROSList(Context context, HttpTaskListener listener, int dealerSessionID)
	{
		// check for internet connection
		if (IsConnected(context)) {
			String finalUrl;
			if (Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.retrieve_ros_list) + dealerSessionID);
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.retrieve_ros_list) + dealerSessionID);
			}
			PackageInfo info = getPackageInfo(context);
			Log.d(TAG, "Retrieve ROS URL = " + finalUrl);
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("User-Agent", getUserAgent(context));
			if(Session.TrainingMode) {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.test_client_secret));
			} else {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			new HttpTask(context, listener, httpget, context.getString(R.string.retrieving_ros),
					true).execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Same shape as RequestROSList, but the rosID string is appended as given, without URL
	 * encoding.
	 */
	public static void RequestROS(Context context, HttpTaskListener listener, String rosID)
	{
		// check for internet connection
		if (IsConnected(context)) {
			String finalUrl;
			if (Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.retrieve_ros) + rosID);
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.retrieve_ros) + rosID);
			}
			PackageInfo info = getPackageInfo(context);
			Log.d(TAG, "Retrieve ROS URL = " + finalUrl);
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("User-Agent", getUserAgent(context));
			if(Session.TrainingMode) {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.test_client_secret));
			} else {
				httpget.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httpget.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			new HttpTask(context, listener, httpget, context.getString(R.string.retrieving_ros),
					true).execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}


	/**
	 * Sends a caller-built JSON body by PUT. StringEntity(String) without a charset encodes the
	 * body as ISO-8859-1, unlike the UTF-8 entities in the submit methods. The explicitly set
	 * application/json header is sent as the request's content type.
	 */
	public static void RequestMarkAllDelivered(Context context, HttpTaskListener listener, String jsonString)
	{
		// check for internet connection
		if (IsConnected(context)) {
			String finalUrl;
			if (Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.mark_all_delivered));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.mark_all_delivered));
			}
			PackageInfo info = getPackageInfo(context);
			Log.d(TAG, "Retrieve ROS URL = " + finalUrl);
			HttpPut httpput = new HttpPut(finalUrl);
			httpput.setHeader("Content-Type", "application/json");
			httpput.setHeader("User-Agent", getUserAgent(context));
			if(Session.TrainingMode) {
				httpput.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httpput.setHeader(context.getString(R.string.client_secret), context.getString(R.string.test_client_secret));
			} else {
				httpput.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httpput.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			httpput.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			try {
				httpput.setEntity(new StringEntity(jsonString));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new HttpTask(context, listener, httpput, context.getString(R.string.please_wait), true).execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Posts the Session customer, packed by PackCustomer, to the submit-customer path. It uses
	 * serializeNulls, so absent values such as mobilePhoneNumber under NoPhone appear as explicit
	 * JSON null instead of being dropped as they are in ReSubmitInfo.
	 */
	public static void SubmitInfo(Context context, HttpTaskListener listener, Integer cust)
	{
		if (IsConnected(context)) {
			String finalUrl;
			if (Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.submit_customer_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.submit_customer_url));
			}
			Log.d(TAG, "SubmitInfo URL = " + finalUrl);
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			// Sends only the access token; the client id and secret headers are not set for this
			// call.
			httppost.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httppost.setHeader("User-Agent", getUserAgent(context));
			Log.d(TAG, "Session.AccessToken present = " + (Session.AccessToken != null));

			Gson gson = new GsonBuilder().serializeNulls().create();

			SubmitCustomerRequestObject toSubmit = new SubmitCustomerRequestObject();
			final SubmitCustomerRequest request;
			// With a record of sale in the session, the subtype built from Session.RecordOfSale is
			// used; otherwise the base request type is used.
			if (Session.RecordOfSale != null) {
				request = new SubmitCustomerRequestWithRecordSaleId(Session.RecordOfSale);
			}
			else {
				request = new SubmitCustomerRequest();
			}
			// The bypass and home-school flags are copied from Session at call time, so they must
			// be set before this method runs.
			request.shouldBypassAddressVerification = Session.ShouldBypassAddressVerification;
			request.shouldBypassCustomerMatching = Session.ShouldBypassCustomerMatching;
			request.isHomeSchool = Session.isHomeSchool;
			request.customerContactInfo = PackCustomer(cust);
			toSubmit.submitCustomerRequest = request;

			String json = gson.toJson(toSubmit);

			Log.d(TAG, "Request body" + json);

			Log.d(TAG, "Request Url" + finalUrl);

			// UTF-8 is always available, so the empty catch is not expected to fire; if it did,
			// the POST would go out without a body.
			try {
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			} catch (UnsupportedEncodingException e) {

			}
			new HttpTask(context, listener, httppost, context.getString(R.string.submit_info), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Differs from SubmitInfo in three ways: it never uses Session.RecordOfSale, leaves
	 * isHomeSchool at the request's default, and uses a plain Gson, so null fields are omitted
	 * from the JSON.
	 */
	public static void ReSubmitInfo(Context context, HttpTaskListener listener, Integer cust)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.submit_customer_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.submit_customer_url));
			}
			Log.d(TAG, "ReSubmitInfo URL = " + finalUrl);
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httppost.setHeader("User-Agent", getUserAgent(context));
			Gson gson = new Gson();
			CustomerPacket customer = PackCustomer(cust);
			SubmitCustomerRequestObject toSubmit = new SubmitCustomerRequestObject();
			SubmitCustomerRequest request = new SubmitCustomerRequest();
			request.customerContactInfo = customer;
			request.shouldBypassAddressVerification = Session.ShouldBypassAddressVerification;
			request.shouldBypassCustomerMatching = Session.ShouldBypassCustomerMatching;
			toSubmit.submitCustomerRequest = request;
			String json = gson.toJson(toSubmit);
			Log.d(TAG, "Request body, resubmit = " + json);
			try
			{
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			}
			catch (UnsupportedEncodingException e)
			{
			}
			new HttpTask(context, listener, httppost, context.getString(R.string.submit_info), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Serializes Session.PaymentRequest, or Session.ScheduledPaymentRequest when
	 * PaymentRequestIsSubscription is set, and posts it to the payment path.
	 */
	public static void SubmitPayment(Activity context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.submit_payment_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.submit_payment_url));
			}
			Log.d(TAG, "SubmitPayment URL = " + finalUrl);
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httppost.setHeader("User-Agent", getUserAgent(context));
			Gson gson = new Gson();
			String json;
			if (!Session.PaymentRequestIsSubscription) {
				json = gson.toJson(Session.PaymentRequest);
			} else {
				json = gson.toJson(Session.ScheduledPaymentRequest);
				// Resetting the flag here makes the subscription body a one-shot: the next call
				// sends PaymentRequest unless the flag is set again first.
				Session.PaymentRequestIsSubscription = false;
			}
			Log.d(TAG, "json to submit payment = " + json);
			try
			{
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			}
			catch (UnsupportedEncodingException e)
			{
			}
			new HttpTask(context, listener, httppost, context.getString(R.string.submit_payment), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Deletes a payment authorization by id through HttpDeleteWithBody; no entity is attached
	 * here.
	 */
	public static void DeletePayment(Activity context, HttpTaskListener listener, long paymentID)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.delete_transaction_url)
						+ "?paymentAuthorizationId=");
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.delete_transaction_url)
						+ "?paymentAuthorizationId=");
			}
			// For example, paymentID 1234 gives a URL ending in ?paymentAuthorizationId=1234; a
			// negative id keeps its leading minus sign.
			finalUrl = finalUrl + Long.valueOf(paymentID).toString();

			Log.d(TAG, "delete payment URL = " + finalUrl);
			HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(finalUrl);
			httpDelete.setHeader("Content-Type", "application/json");
			httpDelete.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httpDelete.setHeader("User-Agent", getUserAgent(context));
			new HttpTask(context, listener, httpDelete, context.getString(R.string.delete_payment),
					true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Builds the order from the arguments plus Session pricing, signature and cart. Every money
	 * value is formatted with BaseOrderActivity.decimalFormat and parsed back with
	 * Double.parseDouble, which rounds it to that format's precision. This only works if the
	 * format produces text that parseDouble accepts, such as a point as the decimal separator.
	 */
	public static void SubmitOrder(Activity context, HttpTaskListener listener, Long orderId, String orderNumber,
								   String remittanceNumber, Long recordOfSaleId, HashMap<Product, Boolean> isProductDelivered,
								   HashMap<Product, Boolean> isProductDropShipped, Boolean forReview)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.submit_order_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.submit_order_url));
			}
			Log.d(TAG, "SubmitOrder URL = " + finalUrl);
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httppost.setHeader("User-Agent", getUserAgent(context));
			Gson gson = new Gson();
			SubmitOrderRequestObject order = new SubmitOrderRequestObject();
			order.submitOrderRequest.order.orderId = orderId;
			order.submitOrderRequest.order.orderNumber = orderNumber;
			order.submitOrderRequest.order.remittanceNumber = remittanceNumber;
			order.submitOrderRequest.order.recordOfSaleId = recordOfSaleId;

			// Lead branch: retailPrice and totalPrice both come from calculateTotalForLead. Tax is
			// TaxRate times (PreTotal plus ShippingHandlingAmount) only when isTaxable; for
			// example, rate 0.07 on 100 plus 10 gives 7.70, and otherwise both tax fields are 0.0.
			if (Session.isLeadProduct) {
				order.submitOrderRequest.order.retailPrice = Double.parseDouble(
						BaseOrderActivity.decimalFormat.format(Session.calculateTotalForLead()
								.doubleValue()));
				if (Session.isTaxable) {
					BigDecimal salesTaxAmount = Session.TaxRate.multiply(Session.PreTotal.add(Session.ShippingHandlingAmount));
					order.submitOrderRequest.order.salesTaxAmount = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(salesTaxAmount.doubleValue()));
					order.submitOrderRequest.order.salesTaxRate = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(Session.TaxRate.doubleValue()));
				} else{
					order.submitOrderRequest.order.salesTaxAmount = 0.0;
					order.submitOrderRequest.order.salesTaxRate = 0.0;
				}
				// In the lead branch, shipping is reported only for drop-ship orders and is 0.0
				// otherwise, even though it was included in the tax base above.
				if(Session.isDropShip){
					order.submitOrderRequest.order.shippingHandlingAmount = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(Session.ShippingHandlingAmount.doubleValue()));
				}else{
					order.submitOrderRequest.order.shippingHandlingAmount = 0.0;
				}

				order.submitOrderRequest.order.totalPrice = Double.parseDouble(
						BaseOrderActivity.decimalFormat.format(Session.calculateTotalForLead()));

			} else {
				// Non-lead branch: retailPrice is LeadProgramTotal alone when only lead products
				// are present, otherwise PreTotal plus LeadProgramTotal.
				if (Session.isOnlyLeadProduct) {
					order.submitOrderRequest.order.retailPrice = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(Session.LeadProgramTotal.doubleValue()));
				}else{
					order.submitOrderRequest.order.retailPrice = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(Session.PreTotal.add(Session.LeadProgramTotal)
									.doubleValue()));
				}
				BigDecimal salesTaxAmount;
				// Here tax is always computed, and shipping joins the base only when
				// IsShippingHandlingTaxable is set; for example, rate 0.05 with PreTotal 200 and
				// shipping 20 gives 11.00 in the taxable case and 10.00 otherwise.
				if (Session.IsShippingHandlingTaxable) {
					salesTaxAmount = Session.TaxRate.multiply(Session.PreTotal.add(Session.ShippingHandlingAmount));
					order.submitOrderRequest.order.salesTaxAmount = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(salesTaxAmount.doubleValue()));
				} else {
					salesTaxAmount = Session.TaxRate.multiply(Session.PreTotal);
					order.submitOrderRequest.order.salesTaxAmount = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(salesTaxAmount.doubleValue()));
				}
				Log.d(TAG, "Session.TaxRate.doubleValue() = " + Session.TaxRate.doubleValue());
				order.submitOrderRequest.order.salesTaxRate = Double.parseDouble(
						BaseOrderActivity.decimalFormat.format(Session.TaxRate.doubleValue()));
				// In the non-lead branch, shipping is reported whatever the drop-ship setting.
				order.submitOrderRequest.order.shippingHandlingAmount = Double.parseDouble(
						BaseOrderActivity.decimalFormat.format(Session.ShippingHandlingAmount.doubleValue()));

				// totalPrice is taken from the payment plan's mTotal; with no plan in the session
				// it is sent as 0.0.
				if (Session.PaymentPlan != null) {
					order.submitOrderRequest.order.totalPrice = Double.parseDouble(
							BaseOrderActivity.decimalFormat.format(Session.PaymentPlan.mTotal));
				} else {
					order.submitOrderRequest.order.totalPrice = 0.0;
				}
			}

			// The opt-out flag is the inverse of Session.AdvantageAccess.
			order.submitOrderRequest.subscriptionOptOut = !Session.AdvantageAccess;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The signature is embedded as a PNG data URI with DEFAULT Base64, which includes line
			// breaks; with no signature, signatureCapture keeps its default value.
			if(Session.Signature != null){
				Session.Signature.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				order.submitOrderRequest.signatureCapture = "data:image/png;base64,"
						+ Base64.encodeToString(b, Base64.DEFAULT);

			}
			// Item ids start at -1 and count down, giving -1, -2, -3 and so on, so every item sent
			// in one call gets a distinct negative id.
			long id_counter = -1;
			long order_counter = 0;
			ArrayList<SubmitOrderItem> items = new ArrayList<SubmitOrderItem>();
			for (Map.Entry<Product, ProductSetCount> entry : Session.CustomerOrders.entrySet())
			{
				ProductSetCount productCount = entry.getValue();
				// Null entries and zero counts are skipped and consume no id.
				if (productCount != null && productCount.getProductCount() > 0)
				{
					Product product = entry.getKey();
					SubmitOrderItem item = new SubmitOrderItem();
					item.orderId = orderId;
					item.orderItemId = id_counter;
					item.productCode = (long) product.code.intValue();
					item.quantity = (long) productCount.getProductCount();
					// When a map is supplied, every included product needs an entry in it, because
					// booleanValue is called on the looked-up value; passing null marks every item
					// false.
					item.isDelivered = isProductDelivered != null ? isProductDelivered.get(product).booleanValue() : false;
					item.isDropShipped = isProductDropShipped != null ? isProductDropShipped.get(product).booleanValue() : false;
					--id_counter;
					++order_counter;
					items.add(item);
				}
			}
			order.submitOrderRequest.order.textPaymentReminder = Session.textPaymentReminder;
			order.submitOrderRequest.order.isHomeSchool = Session.isHomeSchool;
			// A zero-length array argument makes toArray allocate one of the right size; an empty
			// cart sends an empty items array.
			order.submitOrderRequest.order.items = items.toArray(new SubmitOrderItem[0]);
			order.submitOrderRequest.forReview = forReview;
			order.submitOrderRequest.allowLegacyDiscounting = Session.allowLegacyDiscounting;
			order.submitOrderRequest.allowSalesTaxRateOverride = Session.allowSalesTaxRateOverride;
			order.submitOrderRequest.allowShippingAndHandlingOverride = Session.allowShippingAmountOverride;
			String json = gson.toJson(order);
			Log.d(TAG, "json = " + json);
			try
			{
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			}
			catch (UnsupportedEncodingException e)
			{
			}
			new HttpTask(context, listener, httppost, context.getString(R.string.submit_order), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Confirms Session.OrderId by PUT. includesNewsletter is copied from isPermissionGranted and
	 * marketingConsent from isSubscriptionOptOut, both as they are.
	 */
	public static void ConfirmOrder(Activity context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.confirm_order_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.confirm_order_url));
			}
			Log.d(TAG, "SubmitOrder URL = " + finalUrl);
			HttpPut httpPut = new HttpPut(finalUrl);
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httpPut.setHeader("User-Agent", getUserAgent(context));
			Gson gson = new Gson();
			ConfirmOrderRequest toSubmit = new ConfirmOrderRequest();
			toSubmit.orderConfirmation.orderId = Session.OrderId;
			toSubmit.orderConfirmation.includesNewsletter = Session.isPermissionGranted;
			toSubmit.orderConfirmation.marketingConsent = Session.isSubscriptionOptOut;
			// Canadian tax detail is attached only when preferences mark the user as Canadian;
			// otherwise it is set to null, which the plain Gson leaves out of the JSON.
			if (PreferenceUtils.getInstance().isCanadian()) {
				CanSaleTaxDetail detail = new CanSaleTaxDetail();
				detail.gstRate = Session.GSTRate;
				detail.pstRate = Session.PSTRate;
				detail.rebateAmount = Session.rebate;
				detail.hstApplies = Session.ISHST;
				toSubmit.orderConfirmation.canadianSalesTaxDetail = detail;
			}
			else {
				toSubmit.orderConfirmation.canadianSalesTaxDetail = null;
			}

			String json = gson.toJson(toSubmit);
			Log.d(TAG, "json = " + json);
			try
			{
				httpPut.setEntity(new StringEntity(json, HTTP.UTF_8));
			}
			catch (UnsupportedEncodingException e)
			{
			}
			new HttpTask(context, listener, httpPut, context.getString(R.string.confirm_order), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Plain GET carrying the access token, with no client id or secret and no body.
	 */
	public static void GetRemittanceNumber(Context context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.remittance_url));
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.remittance_url));
			}
			Log.d(TAG, "GetRemitanceNumber URL = " + finalUrl);
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httpget.setHeader("User-Agent", getUserAgent(context));
			new HttpTask(context, listener, httpget, context.getString(R.string.retrieving_remittance), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * The orderId string is appended directly after the path resource, without URL encoding.
	 */
	public static void GetSubscriptionAccessToken(Activity context, String orderId, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if(Session.TrainingMode) {
				finalUrl = (context.getString(R.string.test_core_url) + context.getString(R.string.subscription_access_url)
						+ orderId);
			} else {
				finalUrl = (context.getString(R.string.prod_core_url) + context.getString(R.string.subscription_access_url)
						+ orderId);
			}
			Log.d(TAG, "SubmitInfo URL = " + finalUrl);
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httpget.setHeader("User-Agent", getUserAgent(context));
			new HttpTask(context, listener, httpget, context.getString(R.string.generating_access_token),
					true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Copies Session.Customer into a CustomerPacket, so Session.Customer with its Address and
	 * Info, and Session.Config, must all be set before the call. The state code is mapped by
	 * scanning stateProvinceInfoList for a standardCode equal to the customer's State and taking
	 * that entry's code. The loop does not stop at a match, so the last match wins, and with no
	 * match stateProvinceCode keeps its default.
	 */
	private static CustomerPacket PackCustomer(Integer custId)
	{
		CustomerPacket packet = new CustomerPacket();
		packet.firstName = Session.Customer.FirstName;
		packet.lastName = Session.Customer.LastName;
		packet.addressLine1 = Session.Customer.Address.Address1;
		packet.city = Session.Customer.Address.City;
		packet.postalCode = Session.Customer.Address.Zip;
		for (int i = 0; i < Session.Config.stateProvinceInfoList.length; i++)
		{
			if (Session.Customer.Address.State.equals(Session.Config.stateProvinceInfoList[i].standardCode))
			{
				packet.stateProvinceCode = Session.Config.stateProvinceInfoList[i].code;
			}
		}
		// This value is replaced by the NoEmail check further down.
		packet.emailAddress = Session.Customer.Info.EmailAddress;
		if (Session.Customer.Info.NoPhone)
		{
			packet.mobilePhoneNumber = null;
		}
		else
		{
			// Dashes are stripped, so 555-123-4567 becomes 5551234567; other separators are kept.
			packet.mobilePhoneNumber = Session.Customer.Info.CellNumber.replace("-", "");
		}

		if (Session.Customer.Info.NoEmail)
		{
			packet.emailAddress = null;
		}
		else
		{
			packet.emailAddress = Session.Customer.Info.EmailAddress;
		}
		// For example, 57 becomes the text 57, and null stays null.
		packet.customerId = (custId != null ? custId.toString() : null);
		return packet;
	}

	/**
	 * Convenience overload that requests the regular transaction list, not the ROS list.
	 */
	public static void RetrievePaymentTransactionList(Activity context, HttpTaskListener listener, Long recordOfSaleId)
	{
		RetrievePaymentTransactionList(context, listener, recordOfSaleId, false);
	}

	/**
	 * isForROS selects the ROS transactions path instead of the regular one. recordOfSaleId must
	 * be non-null because toString is called on it, and it is logged before the connectivity
	 * check.
	 */
	public static void RetrievePaymentTransactionList(Activity context, HttpTaskListener listener, Long recordOfSaleId, boolean isForROS)
	{
		Log.d(TAG, "recordOfSaleId :- " + recordOfSaleId);
		if (IsConnected(context))
		{
			String finalUrl = "";
			if(Session.TrainingMode) {
				finalUrl =  (context.getString(R.string.test_core_url) +
						(isForROS ? context.getString(R.string.get_ros_transactions_url) : context.getString(R.string.get_transactions_url)));
			} else {
				finalUrl =  (context.getString(R.string.prod_core_url) +
						(isForROS ? context.getString(R.string.get_ros_transactions_url) : context.getString(R.string.get_transactions_url)));
			}
			// For example, recordOfSaleId 98765 gives a URL ending in ?recordOfSaleId=98765.
			finalUrl += ("?recordOfSaleId=") + recordOfSaleId.toString();
			HttpGet httpget = new HttpGet(finalUrl);
			httpget.setHeader("Content-Type", "application/json");
			httpget.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httpget.setHeader("User-Agent", getUserAgent(context));
			new HttpTask(context, listener, httpget, context.getString(R.string.retrive_payments), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Uses the same endpoint as SubmitPayment but always sends Session.PaymentRequest and leaves
	 * PaymentRequestIsSubscription untouched. It also serializes nulls explicitly and copies the
	 * request JSON to Utils.appendLog.
	 */
	public static void SubmitRoamPayment(Activity context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl;
			if ( Session.TrainingMode )
				finalUrl = ( context.getString(R.string.test_core_url) + context.getString(R.string.submit_payment_url) );
			else
				finalUrl = ( context.getString(R.string.prod_core_url) + context.getString(R.string.submit_payment_url) );
			HttpPost httppost = new HttpPost(finalUrl);
			httppost.setHeader("Content-Type", "application/json");
			httppost.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			httppost.setHeader("User-Agent", getUserAgent(context));
			Gson gson = new GsonBuilder().serializeNulls().create();
			String json = gson.toJson(Session.PaymentRequest);
			Log.d(TAG, "json" + json);
			Utils.appendLog("SubmitPaymentAuthorization Request :" + json);
			try
			{
				httppost.setEntity(new StringEntity(json, HTTP.UTF_8));
			}
			catch (UnsupportedEncodingException e) {}
			new HttpTask(context, listener, httppost, context.getString(R.string.submit_payment), true).execute();
		}
		else
		{
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}

	/**
	 * Builds a user agent of the form name/version+(model;+android;); for example, app name Shop,
	 * version 2.1 and model X100 give Shop/2.1+(X100;+android;). The plus signs are literal, and
	 * the model string is inserted as it is.
	 */
	private static String getUserAgent(Context context)
	{
		String userAgent = context.getString(R.string.app_name);
		final PackageInfo packageInfo = getPackageInfo(context);
		userAgent += ("/" + packageInfo.versionName);
		String deviceInfo = "+(" + android.os.Build.MODEL
				+ ";+android;)";
		userAgent += (deviceInfo);
		return userAgent;
	}

	/**
	 * Fetches version_json as a complete URL, with no base prefix, no headers, an empty message
	 * and a false flag. Unlike the other request methods, it does nothing at all when offline.
	 */
	public static void GetGooglePlayVersionCode(Context context, HttpTaskListener listener)
	{
		if (IsConnected(context))
		{
			String finalUrl = context.getString(R.string.version_json);
			HttpGet httpget = new HttpGet(finalUrl);
			new HttpTask(context, listener, httpget, "",false).execute();
		}
	}
	/**
	 * Sends caller-built receipt JSON by PUT with the client id, secret and token headers. Like
	 * RequestMarkAllDelivered, it uses the charset-less StringEntity, so the body is encoded as
	 * ISO-8859-1.
	 */
	public static void sendReciept(Context context, HttpTaskListener listener, String jsonString){

		if(IsConnected(context)) {
			String finalUrl;
			if(Session.TrainingMode){
				finalUrl = context.getString(R.string.test_core_url) + context.getString(R.string.send_receipt);
			}else {
				finalUrl = context.getString(R.string.prod_core_url) + context.getString(R.string.send_receipt);
			}
			final PackageInfo info = getPackageInfo(context);
			Log.d("WebServicesClient", "Retrieve URL = " + finalUrl);
			final HttpPut httpput = new HttpPut(finalUrl);
			httpput.setHeader("Content-Type", "application/json");
			httpput.setHeader("User-Agent", getUserAgent(context));
			if(Session.TrainingMode) {
				httpput.setHeader(context.getString(R.string.client_id), context.getString(R.string.test_client_id) + info.versionName);
				httpput.setHeader(context.getString(R.string.client_secret),context.getString(R.string.test_client_secret));
			} else {
				httpput.setHeader(context.getString(R.string.client_id), context.getString(R.string.prod_client_id) + info.versionName);
				httpput.setHeader(context.getString(R.string.client_secret), context.getString(R.string.prod_client_secret));
			}
			httpput.setHeader("48876D6B71CF6FFB7246FF2D1B1ECB64", Session.AccessToken);
			try {
				httpput.setEntity(new StringEntity(jsonString));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new HttpTask(context, listener, httpput, context.getString(R.string.please_wait), true).execute();
		} else {
			DialogUtils.showInternetNotConnectedMessage(context);
		}
	}
}
