/*
 * Gives Java access to a JS manually-entered card, whose values are set and read by calling the JS
 * object's own setter and getter methods rather than its fields. Whatever those JS methods do with
 * a value therefore decides what is stored. A getter returns null when its JS method returns
 * undefined. Every call goes through the engine's executor.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.util.concurrent.Callable;

public class ManuallyEnteredCard extends Card {
	ManuallyEnteredCard(V8Object jsValue) {
		super(jsValue);
	}

	static ManuallyEnteredCard nativeInstanceForObject(V8Object jsValue) {
		if (jsValue == null || jsValue.isUndefined()) return null;
		return new ManuallyEnteredCard(jsValue);
	}

	public ManuallyEnteredCard() {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				V8Array _args = getEngine().createJsArray();
				// Unlike the other wrappers here, this JS constructor receives an empty argument
				// array rather than null.
				impl = getEngine().createJsObject("ManuallyEnteredCard", _args);
			}
		});
	}

	/** The card number */
	public void setCardNumber(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// Delegates to the JS method, so the JS side decides how and where the number is
				// stored.
				V8Array args = getEngine().createJsArray().push(value);
				impl.executeVoidFunction("setCardNumber", args);

			}
		});
	}

	/** The card number */
	public String getCardNumber() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				// Calls with no arguments reuse the engine's empty array instead of building a new
				// one.
				V8Array args = getEngine().getEmptyArray();
				V8Object impl = ManuallyEnteredCard.this.impl;
				try {
					return impl.executeStringFunction("getCardNumber", args);
				} catch (V8ResultUndefined undefined) {
					return null;
				}
			}
		});
	}

	/** The card security code */
	public void setCVV(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				V8Array args = getEngine().createJsArray().push(value);
				// The security code goes through the JS method, just as the card number does.
				impl.executeVoidFunction("setCVV", args);

			}
		});
	}

	/** The card security code */
	public String getCVV() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				V8Array args = getEngine().getEmptyArray();
				V8Object impl = ManuallyEnteredCard.this.impl;
				try {
					// Absent security code: an undefined result becomes null.
					return impl.executeStringFunction("getCVV", args);
				} catch (V8ResultUndefined undefined) {
					return null;
				}
			}
		});
	}

	/** The postal code for the card */
	public void setPostalCode(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				V8Array args = getEngine().createJsArray().push(value);
				// Passed to the JS method as its single argument.
				impl.executeVoidFunction("setPostalCode", args);

			}
		});
	}

	/** The postal code for the card */
	public String getPostalCode() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				V8Array args = getEngine().getEmptyArray();
				V8Object impl = ManuallyEnteredCard.this.impl;
				try {
					return impl.executeStringFunction("getPostalCode", args);
				} catch (V8ResultUndefined undefined) {
					return null;
				}
			}
		});
	}

	/** The card's expiration date */
	public void setExpiration(final String date) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// The date is passed as a string; any parsing or format checking happens in the JS
				// method.
				V8Array args = getEngine().createJsArray().push(date);
				impl.executeVoidFunction("setExpiration", args);

			}
		});
	}

	/** The card's expiration date */
	public String getExpiration() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				V8Array args = getEngine().getEmptyArray();
				V8Object impl = ManuallyEnteredCard.this.impl;
				try {
					return impl.executeStringFunction("getExpiration", args);
				} catch (V8ResultUndefined undefined) {
					return null;
				}
			}
		});
	}

	public String toString() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				// Returns `JSON.stringify` of the backing object, computed inside the executor.
				V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
				V8Object objectStringify = impl;
				V8Array args = getEngine().createJsArray().push(objectStringify);
				return objectToExecuteOn.executeStringFunction("stringify", args);

			}
		});
	}

}
