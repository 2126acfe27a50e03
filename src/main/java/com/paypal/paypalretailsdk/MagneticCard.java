/*
 * Gives Java access to a JS magnetic-card object, whose values are plain named fields on the
 * backing JS object. Each getter checks the field's JS type first: undefined or JS null becomes
 * Java null, and anything else is read as a string. Each setter writes the value under the same
 * key. Every read and write goes through the engine's executor.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 * Inherits `impl` and `getEngine` from `Card`. Unlike `ManuallyEnteredCard`, it reads and writes
 * fields directly instead of calling JS methods.
 */
public class MagneticCard extends Card {
	MagneticCard(V8Object jsValue) {
		super(jsValue);
	}

	/**
	 * Returns null for a Java null or a JS undefined value; otherwise it wraps the existing JS
	 * object without creating a new one.
	 */
	static MagneticCard nativeInstanceForObject(V8Object jsValue) {
		if (jsValue == null || jsValue.isUndefined()) return null;
		return new MagneticCard(jsValue);
	}

	public MagneticCard() {
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {
				// The JS constructor receives a null argument array, so every field is filled in
				// afterwards through the setters.
				impl = getEngine().createJsObject("MagneticCard", null);
			}
		});
	}

	public String getPan() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _pan = null;
				// Checking the type before calling `getString` keeps absent keys from being read
				// as strings. Worked example: if `pan` was never assigned, the type is UNDEFINED
				// and null is returned.
				int _jsType = impl.getType("pan");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_pan = impl.getString("pan");
				}
				return _pan;
			}
		});
	}

	public void setPan(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				// Writes `pan` on the JS object, replacing any earlier value under that key.
				impl.add("pan", value);
			}
		});
	}

	public String getExpiration() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _expiration = null;
				// The expiration is kept as a string, in whatever form the caller or the JS side
				// stored it.
				int _jsType = impl.getType("expiration");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_expiration = impl.getString("expiration");
				}
				return _expiration;
			}
		});
	}

	public void setExpiration(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("expiration", value);
			}
		});
	}

	public String getTrack1() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _track1 = null;
				// Tracks 1 to 3 follow the same rule, so a card with only some tracks stored
				// returns null for the others.
				int _jsType = impl.getType("track1");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_track1 = impl.getString("track1");
				}
				return _track1;
			}
		});
	}

	public void setTrack1(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("track1", value);
			}
		});
	}

	public String getTrack2() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _track2 = null;
				int _jsType = impl.getType("track2");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_track2 = impl.getString("track2");
				}
				return _track2;
			}
		});
	}

	public void setTrack2(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("track2", value);
			}
		});
	}

	public String getTrack3() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _track3 = null;
				int _jsType = impl.getType("track3");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_track3 = impl.getString("track3");
				}
				return _track3;
			}
		});
	}

	public void setTrack3(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("track3", value);
			}
		});
	}

	public String getFirstName() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _firstName = null;
				// The cardholder name parts are separate fields, and each reports null
				// independently when absent.
				int _jsType = impl.getType("firstName");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_firstName = impl.getString("firstName");
				}
				return _firstName;
			}
		});
	}

	public void setFirstName(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("firstName", value);
			}
		});
	}

	public String getLastName() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _lastName = null;
				int _jsType = impl.getType("lastName");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_lastName = impl.getString("lastName");
				}
				return _lastName;
			}
		});
	}

	public void setLastName(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("lastName", value);
			}
		});
	}

	public String getMiddleInitial() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _middleInitial = null;
				int _jsType = impl.getType("middleInitial");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_middleInitial = impl.getString("middleInitial");
				}
				return _middleInitial;
			}
		});
	}

	public void setMiddleInitial(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("middleInitial", value);
			}
		});
	}

	public String getKsn() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				String _ksn = null;
				// `ksn` is stored and returned as a string, following the same rule that absent
				// means null.
				int _jsType = impl.getType("ksn");
				if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
					_ksn = impl.getString("ksn");
				}
				return _ksn;
			}
		});
	}

	public void setKsn(final String value) {
		getEngine().getExecutor().run(new Runnable() {
			public void run() {
				impl.add("ksn", value);
			}
		});
	}

	public String toString() {
		return getEngine().getExecutor().run(new Callable<String>() {
			public String call() {
				// Returns `JSON.stringify` of the backing object, so the result reflects whatever
				// properties it holds when called.
				V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
				V8Object objectStringify = impl;
				V8Array args = getEngine().createJsArray().push(objectStringify);
				return objectToExecuteOn.executeStringFunction("stringify", args);

			}
		});
	}

}
