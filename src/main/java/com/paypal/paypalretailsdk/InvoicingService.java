/*
 * Exposes a JavaScript invoicing service to Java code. Each public static method converts its
 * arguments, adds a JS function that wraps the Java callback, and calls the same-named static
 * function on the JS `InvoicingService` class. These methods return at once with no result. The
 * outcome arrives later, when the JS side calls the wrapped function. That function turns argument
 * 0 into a `PayPalError` and argument 1 into the typed response, then calls the matching callback
 * interface. Every use of a V8 value goes through the engine's executor. The compiler picks a
 * private `wrapJavaFn` overload from the callback's interface type.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 * Instances hold their backing JS object in `impl`, inherited from the base class. The invoicing
 * calls are static, so they use the JS class directly and need no instance.
 */
public class InvoicingService extends PayPalRetailObject {
	InvoicingService(V8Object jsValue) {
		super(jsValue);
	}

	/**
	 * Maps a Java null or a JS undefined value to a Java null, so absent JS results become absent
	 * Java objects. Any other value is wrapped as it is.
	 */
	static InvoicingService nativeInstanceForObject(V8Object jsValue) {
		if (jsValue == null || jsValue.isUndefined()) return null;
		return new InvoicingService(jsValue);
	}

	public InvoicingService() {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// `impl` is assigned inside the executor task, not in the constructor body, and
				// the JS constructor receives a null argument array.
				impl = getEngine().createJsObject("InvoicingService", null);
			}
		});
	}

	/** Get invoices */
	public static void getInvoices(final InvoiceListRequest params, final GetInvoicesCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// The order of arguments is what the JS function sees: the converted request
				// object at index 0 and the wrapped callback function at index 1.
				V8Array _args = getEngine().createJsArray()
						.push(getEngine().getConverter().asJs(params))
						.push(wrapJavaFn(completionHandler));
				// No return value is read here, so `completionHandler` is the only path by which
				// the caller learns the outcome.
				getEngine().getJSClass("InvoicingService").executeVoidFunction("getInvoices", _args);
			}
		});
	}

	/** Search invoices */
	public static void searchInvoices(final InvoiceSearchRequest params, final SearchInvoicesCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				V8Array _args = getEngine().createJsArray()
						.push(getEngine().getConverter().asJs(params))
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("searchInvoices", _args);
			}
		});
	}

	/** Get a single invoice */
	public static void getInvoice(final String invoiceID, final GetInvoiceCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// The ID string is pushed directly, without the converter that the request objects
				// go through.
				V8Array _args = getEngine().createJsArray()
						.push(invoiceID)
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("getInvoice", _args);
			}
		});
	}

	/** Get the next invoice number to use */
	public static void getNextInvoiceNumber(final GetNextInvoiceNumberCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// With no request argument, the wrapped callback is the only argument, at index 0.
				V8Array _args = getEngine().createJsArray()
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("getNextInvoiceNumber", _args);
			}
		});
	}

	/** Get account summary */
	public static void getAccountSummary(final GetAccountSummaryCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				V8Array _args = getEngine().createJsArray()
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("getAccountSummary", _args);
			}
		});
	}

	/** Get invoice templates */
	public static void getTemplates(final GetTemplatesCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				V8Array _args = getEngine().createJsArray()
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("getTemplates", _args);
			}
		});
	}

	/** Upload a file */
	public static void uploadFile(final String fileHandle, final String contentType, final UploadFileCallback completionHandler) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// Both strings are pushed as plain values, `fileHandle` then `contentType`, ahead
				// of the callback.
				V8Array _args = getEngine().createJsArray()
						.push(fileHandle)
						.push(contentType)
						.push(wrapJavaFn(completionHandler));
				getEngine().getJSClass("InvoicingService").executeVoidFunction("uploadFile", _args);
			}
		});
	}

	public String toString() {
		// Serializes the backing JS object with the global `JSON.stringify` and returns that
		// string, computed inside the executor.
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
				V8Object objectStringify = impl;
				V8Array args = getEngine().createJsArray().push(objectStringify);
				return objectToExecuteOn.executeStringFunction("stringify", args);

			}
		});
	}

	/**
	 * Receives the result of `getInvoices`. Either argument may be null, because the wrapper
	 * passes null for any JS argument that is omitted or undefined.
	 */
	public interface GetInvoicesCallback {
		void getInvoices(PayPalError error, InvoiceListResponse response);
	}

	/**
	 * Builds a JS function that forwards to the Java callback. A throwaway JS object gets the Java
	 * method registered under the key "_". The function is then read back as its own handle, and
	 * the holder object is released because only the function is needed.
	 */
	private static V8Object wrapJavaFn(final GetInvoicesCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						// Worked example: JS calling `cb(undefined, list)` skips this block, so
						// the error stays null and `list` is converted. `cb(err)` has length 1, so
						// the response below stays null.
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						InvoiceListResponse _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, InvoiceListResponse.class);
						}

						javaInterface.getInvoices(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				// Releasing the holder frees only its own handle. `fn` was obtained beforehand as
				// a separate handle, so the returned function remains usable.
				_object.release();
				return fn;
			}
		});
	}

	/**
	 * Has the same shape as `GetInvoicesCallback`: search results also arrive as an
	 * `InvoiceListResponse`.
	 */
	public interface SearchInvoicesCallback {
		void searchInvoices(PayPalError error, InvoiceListResponse response);
	}

	/**
	 * Matches the `getInvoices` wrapper except for the final call to `searchInvoices`. When
	 * argument handling changes, keep the two in step.
	 */
	private static V8Object wrapJavaFn(final SearchInvoicesCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						InvoiceListResponse _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, InvoiceListResponse.class);
						}

						javaInterface.searchInvoices(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

	public interface GetInvoiceCallback {
		void getInvoice(PayPalError error, Invoice response);
	}

	/**
	 * Argument 1 is converted into a single `Invoice` rather than a list response.
	 */
	private static V8Object wrapJavaFn(final GetInvoiceCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						Invoice _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, Invoice.class);
						}

						javaInterface.getInvoice(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

	public interface GetNextInvoiceNumberCallback {
		void getNextInvoiceNumber(PayPalError error, String response);
	}

	private static V8Object wrapJavaFn(final GetNextInvoiceNumberCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						String _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							// Unlike the other wrappers, this one reads the response straight from
							// the JS array as a string, with no converter. When argument 1 is
							// present it is expected to be a string.
							_response = args.getString(1);
						}

						javaInterface.getNextInvoiceNumber(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

	public interface GetAccountSummaryCallback {
		void getAccountSummary(PayPalError error, AccountSummary response);
	}

	/**
	 * Argument 1 is converted into an `AccountSummary`; the error handling is the same as in the
	 * other wrappers.
	 */
	private static V8Object wrapJavaFn(final GetAccountSummaryCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						AccountSummary _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, AccountSummary.class);
						}

						javaInterface.getAccountSummary(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

	public interface GetTemplatesCallback {
		void getTemplates(PayPalError error, InvoiceTemplatesResponse response);
	}

	/**
	 * Argument 1 is converted into an `InvoiceTemplatesResponse`.
	 */
	private static V8Object wrapJavaFn(final GetTemplatesCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						InvoiceTemplatesResponse _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, InvoiceTemplatesResponse.class);
						}

						javaInterface.getTemplates(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

	public interface UploadFileCallback {
		void uploadFile(PayPalError error, InvoiceAttachment response);
	}

	/**
	 * The upload result in argument 1 is converted into an `InvoiceAttachment` before `uploadFile`
	 * is called.
	 */
	private static V8Object wrapJavaFn(final UploadFileCallback javaInterface) {
		return getEngine().getExecutor().run(new Callable<V8Object>() {
			public V8Object call() throws Exception {
				V8Object _object = getEngine().createJsObject();
				_object.registerJavaMethod(new JavaVoidCallback() {
					public void invoke(V8Object jsThis, V8Array args) {
						PayPalError _error = null;
						if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
							V8Object jserror = args.getObject(0);
							_error = getEngine().getConverter().asNative(jserror, PayPalError.class);
						}

						InvoiceAttachment _response = null;
						if (args.length() > 1 && args.getType(1) != V8Value.UNDEFINED) {
							V8Object jsresponse =  args.getObject(1);
							_response = getEngine().getConverter().asNative(jsresponse, InvoiceAttachment.class);
						}

						javaInterface.uploadFile(_error, _response);
					}
				}, "_");
				V8Object fn = _object.getObject("_");
				_object.release();
				return fn;
			}
		});
	}

}
