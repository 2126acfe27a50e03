/*
 * Gives Java read access to a JavaScript OfflinePaymentStatus object held in impl: identifiers,
 * times, amount, card issuers, retry and error details, decline flag, state, invoice data,
 * location, payment type, card and invoice. Each getter runs on the engine's executor and checks
 * the property's type first, so an undefined or null property never reaches a typed V8 read. What
 * an absent property becomes depends on the getter. Strings and wrapped objects become null, retry
 * and errNo become 0, isDeclined becomes false, and the two enum getters pass 0 to fromInt. The
 * class offers no setters, so its values come from the wrapped JavaScript object.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

public class OfflinePaymentStatus extends PayPalRetailObject {
    OfflinePaymentStatus(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Wraps an existing JavaScript object. A null or undefined value yields null rather than a
     * wrapper with an unusable impl.
     */
    static OfflinePaymentStatus nativeInstanceForObject(V8Object jsValue) {
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }

        return new OfflinePaymentStatus(jsValue);
    }

    /**
     * Creates a fresh JavaScript OfflinePaymentStatus with no constructor arguments. Because this
     * class only reads, such an instance reports whatever the JavaScript constructor put on the
     * object.
     */
    public OfflinePaymentStatus() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
        V8Array args = PayPalRetailObject.getEngine().createJsArray();
        OfflinePaymentStatus.this.impl = PayPalRetailObject.getEngine().createJsObject("OfflinePaymentStatus", args);
            }
        });
    }

    /**
     * An undefined or null id returns null. Every String getter in this class uses this same
     * default.
     */
    public String getId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("id");
        // 99 is undefined, 0 is null
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("id");
            }
        });
    }

    /**
     * createTime is returned as the stored string. No parsing into a date happens here.
     */
    public String getCreateTime() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("createTime");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("createTime");
            }
        });
    }

    /**
     * amount is fetched as a V8 object, not a number, and the converter's asNativeDecimal turns it
     * into a BigDecimal. An absent amount gives null, not zero.
     */
    public BigDecimal getAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("amount");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _amount = OfflinePaymentStatus.this.impl.getObject("amount");

        return PayPalRetailObject.getEngine().getConverter().asNativeDecimal(_amount);
            }
        });
    }

    /**
     * cardIssuer is read as a V8 array and converted element by element. Each element is cast to
     * Integer and mapped through CardIssuer.fromInt, so an element that is not an Integer raises
     * ClassCastException during conversion.
     */
    public List<CardIssuer> getCardIssuer() {
        return getEngine().getExecutor().run(new Callable<List<CardIssuer>>() {
            @Override
            public List<CardIssuer> call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("cardIssuer");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Array _cardIssuer = OfflinePaymentStatus.this.impl.getArray("cardIssuer");

        return PayPalRetailObject.getEngine().getConverter().toNativeArray(_cardIssuer, new IManticoreTypeConverter.NativeElementConverter<CardIssuer>() {
        @Override
        public CardIssuer convert(Object jsValue) {
        return CardIssuer.fromInt((Integer)jsValue);
        }});
            }
        });
    }

    /**
     * Unlike the String getters, an undefined or null retry returns 0, so an absent count and an
     * explicit 0 look the same. For example, undefined gives 0, while a stored 3 gives 3.
     */
    public Integer getRetry() {
        return getEngine().getExecutor().run(new Callable<Integer>() {
            @Override
            public Integer call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("retry");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return 0;
        }

        return OfflinePaymentStatus.this.impl.getInteger("retry");
            }
        });
    }

    /**
     * errNo follows the same rule as retry: undefined or null reads as 0, and otherwise the stored
     * integer is returned.
     */
    public Integer getErrNo() {
        return getEngine().getExecutor().run(new Callable<Integer>() {
            @Override
            public Integer call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("errNo");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return 0;
        }

        return OfflinePaymentStatus.this.impl.getInteger("errNo");
            }
        });
    }

    public String getErrMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("errMessage");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("errMessage");
            }
        });
    }

    /**
     * An undefined or null isDeclined reads as false, so this getter never returns null.
     */
    public Boolean getIsDeclined() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("isDeclined");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return false;
        }

        return OfflinePaymentStatus.this.impl.getBoolean("isDeclined");
            }
        });
    }

    /**
     * expiry is passed through as the stored string, or null when it is undefined or null.
     */
    public String getExpiry() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("expiry");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("expiry");
            }
        });
    }

    /**
     * state is stored as an integer and converted with OfflineTransactionState.fromInt. When it is
     * undefined or null, fromInt(0) is still called, so the result is whatever fromInt maps 0 to
     * rather than null.
     */
    public OfflineTransactionState getState() {
        return getEngine().getExecutor().run(new Callable<OfflineTransactionState>() {
            @Override
            public OfflineTransactionState call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("state");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return OfflineTransactionState.fromInt(0);
        }

        int _state = OfflinePaymentStatus.this.impl.getInteger("state");

        return OfflineTransactionState.fromInt(_state);
            }
        });
    }

    public String getInvoiceNumber() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("invoiceNumber");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("invoiceNumber");
            }
        });
    }

    public String getInvoiceId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("invoiceId");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("invoiceId");
            }
        });
    }

    public String getTransactionNumber() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("transactionNumber");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("transactionNumber");
            }
        });
    }

    /**
     * Latitude and longitude are exposed as Strings rather than numbers. Each returns null when
     * undefined or null.
     */
    public String getLatitude() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("latitude");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("latitude");
            }
        });
    }

    public String getLongitude() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("longitude");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        return OfflinePaymentStatus.this.impl.getString("longitude");
            }
        });
    }

    /**
     * Follows the same pattern as getState: the stored integer goes through
     * TransactionBeginOptionsPaymentTypes.fromInt, and an absent value is treated as 0.
     */
    public TransactionBeginOptionsPaymentTypes getPaymentType() {
        return getEngine().getExecutor().run(new Callable<TransactionBeginOptionsPaymentTypes>() {
            @Override
            public TransactionBeginOptionsPaymentTypes call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("paymentType");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return TransactionBeginOptionsPaymentTypes.fromInt(0);
        }

        int _paymentType = OfflinePaymentStatus.this.impl.getInteger("paymentType");

        return TransactionBeginOptionsPaymentTypes.fromInt(_paymentType);
            }
        });
    }

    /**
     * card is wrapped as a Card through the converter's asNative. An undefined or null card
     * returns null.
     */
    public Card getCard() {
        return getEngine().getExecutor().run(new Callable<Card>() {
            @Override
            public Card call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("card");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _card = OfflinePaymentStatus.this.impl.getObject("card");

        return PayPalRetailObject.getEngine().getConverter().asNative(_card, Card.class);
            }
        });
    }

    /**
     * invoice is wrapped as a RetailInvoice through the converter's asNative. An undefined or null
     * invoice returns null.
     */
    public RetailInvoice getInvoice() {
        return getEngine().getExecutor().run(new Callable<RetailInvoice>() {
            @Override
            public RetailInvoice call() {
        int _jsType = OfflinePaymentStatus.this.impl.getType("invoice");
        if (_jsType == V8Value.UNDEFINED || _jsType == V8Value.NULL) {
            return null;
        }

        V8Object _invoice = OfflinePaymentStatus.this.impl.getObject("invoice");

        return PayPalRetailObject.getEngine().getConverter().asNative(_invoice, RetailInvoice.class);
            }
        });
    }

    /**
     * Serializes impl by calling the global JSON.stringify with impl as the single argument, and
     * returns the resulting string.
     */
    @Override
    public String toString(){
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call(){
        V8Object objectToExecuteOn = PayPalRetailObject.getEngine().getJsObject("JSON");
        V8Object objectStringify = OfflinePaymentStatus.this.impl;

        V8Array args = PayPalRetailObject.getEngine()
                .createJsArray()
                    .push(objectStringify);

        return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }
}
