/*
 * Exposes a JavaScript invoice object held by the SDK's V8 engine as a Java class. Each getter
 * reads one property of the wrapped impl handle and converts it, each setter converts a Java value
 * and writes it back, and each action method calls the same-named JS function on that handle.
 * Accessors and actions wrap their work in a Runnable or Callable passed to the engine's executor.
 * Nested models go through the converter's asNative/asJs, lists through toNativeArray/toJsArray
 * and money through asNativeDecimal/asJsDecimal. Server actions take one-method callback
 * interfaces that wrapJavaFn turns into JS functions receiving an optional error.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The Invoice Model.
 * 
 * Wraps a JavaScript Invoice object held by the retail SDK engine;
 * all property access and calls run on the engine's executor.
 */
public class Invoice extends PayPalRetailObject {

    /**
     * Wraps a JS object that already exists, passing the handle to the base class.
     * nativeInstanceForObject uses it for the plain Invoice case, so it does not create a new JS
     * invoice.
     */
    Invoice(V8Object jsValue) {
        super(jsValue);
    }

    /**
     * Picks the Java wrapper class from the JS object's "_native" marker. For example, "_native"
     * equal to "RetailInvoice" yields a RetailInvoice around the same handle. This lookup runs
     * directly on the caller's thread and does not go through the executor.
     */
    static Invoice nativeInstanceForObject(V8Object jsValue) {
        // A null reference or a JS undefined value maps to a null Java result, so callers never
        // get a wrapper around nothing.
        if (jsValue == null || jsValue.isUndefined()) {
            return null;
        }
        else {
            // The marker is read as a plain Object, because a JS object may lack it or hold a
            // non-string value there. Only a String takes part in the class choice below.
            final Object nativeClass = jsValue.get("_native");
            if (nativeClass != null && nativeClass instanceof String) {
                // The string comparison is exact and case-sensitive, so "invoicetemplate" would
                // fall through to the plain Invoice branch.
                if ("InvoiceTemplate".equals(nativeClass)) {
                    return new InvoiceTemplate(jsValue);
                }
                else if ("RetailInvoice".equals(nativeClass)) {
                    return new RetailInvoice(jsValue);
                }
                else {
                    // Any other marker string, such as an unknown subclass name, still gets the
                    // base wrapper, so the handle is never dropped.
                    return new Invoice(jsValue);
                }
            }
            else {
                // A missing or non-string marker is treated the same as an unknown name.
                return new Invoice(jsValue);
            }
        }
    }

    /**
     * Create an invoice with the specified currency.
     * @param currencyCode Use one of the supported currency keys returned
     * by {@link Invoice#supportedCurrencies}
     */
    public Invoice(final String currencyCode) {
        // Builds a new JS Invoice inside an executor task. The impl field is assigned from within
        // that task, and every accessor below dereferences impl, so they all depend on this task
        // having run.
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                // The constructor argument list holds exactly one element, the currency code
                // string, which is pushed unchanged.
                final V8Array args = getEngine().createJsArray()
                    .push(currencyCode);
                // createJsObject is given the JS class name "Invoice" and the argument array. The
                // handle it returns becomes the backing object for this instance.
                Invoice.this.impl = getEngine().createJsObject("Invoice", args);
            }
        });
    }
    
    /**
     * Leaves impl unassigned, so a subclass using this constructor must set impl itself before any
     * accessor or action runs.
     */
    protected Invoice() {
    }

    /**
     * The currency for this invoice.
     */
    public String getCurrency() {
        // Every getter follows this pattern: inside an executor Callable it asks for the
        // property's JS type, reads the value only when the type is neither undefined nor null,
        // and otherwise returns a fixed fallback. For strings the fallback is null.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                // The type check comes first so an absent or null property reaches the fallback
                // branch instead of being read as a string.
                final int _jsType = Invoice.this.impl.getType("currency");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("currency");
                }
                // Both an unset currency and one explicitly set to JS null give null here.
                return null;
            }
        });
    }
    /**
     * Writes the string as-is. Nothing here checks it against supportedCurrencies, so validation,
     * if any, happens on the JS side.
     */
    public void setCurrency(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                // add creates or overwrites the "currency" property on the wrapped object. Later
                // getters see the new value because they read the same handle.
                Invoice.this.impl.add("currency", value);
            }
        });
    }
    
    /**
     * A user-set invoice date.
     */
    public String getInvoiceDate() {
        // Returns the date exactly as the JS object stores it, as a String. No date parsing or
        // formatting happens in Java.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("invoiceDate");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("invoiceDate");
                }
                return null;
            }
        });
    }
    /**
     * The string goes to JS unchanged, so its format must match whatever the JS object expects.
     */
    public void setInvoiceDate(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("invoiceDate", value);
            }
        });
    }
    
    /**
     * The PayPal-generated ID for the invoice.
     */
    public String getPayPalId() {
        // Read-only from Java, because no setter for "payPalId" exists here. The value can only
        // come from the JS side.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("payPalId");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("payPalId");
                }
                return null;
            }
        });
    }
    
    /**
     * A human-readable invoice number.
     */
    public String getNumber() {
        // Returns the invoice number as a String, or null when the property is undefined or null.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("number");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("number");
                }
                return null;
            }
        });
    }
    /**
     * Stores the number as a string property. No uniqueness or format check is made in Java.
     */
    public void setNumber(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("number", value);
            }
        });
    }
    
    /**
     * The status of an invoice.
     */
    public InvoiceStatus getStatus() {
        // Converts the JS numeric status into the InvoiceStatus enum through
        // InvoiceStatus.fromInt.
        return this.getEngine().getExecutor().run(new Callable<InvoiceStatus>(){
            @Override
            public InvoiceStatus call() {
                final int _jsType = Invoice.this.impl.getType("status");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    // The status is read as an integer, so the JS property is expected to be
                    // numeric. The enum mapping is left to fromInt.
                    final int _status = Invoice.this.impl.getInteger("status");                    
                    return InvoiceStatus.fromInt(_status);
                }
                // Unlike the object getters, this one does not fall back to null. An undefined or
                // null status yields whatever fromInt maps 0 to, so callers cannot tell an unset
                // status from that value.
                return InvoiceStatus.fromInt(0);
            }
        });
    }
    
    /**
     * A merchant-provided reference for this invoice.
     */
    public String getReference() {
        // Returns the merchant's reference string, or null when unset.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("reference");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("reference");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites the "reference" property with the given string.
     */
    public void setReference(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("reference", value);
            }
        });
    }
    
    /**
     * A [InvoiceMerchantInfo]{@link InvoiceMerchantInfo} object.
     */
    public InvoiceMerchantInfo getMerchantInfo() {
        // Object-valued getters read the property as a V8Object handle and let the engine
        // converter build the Java model of the requested class.
        return this.getEngine().getExecutor().run(new Callable<InvoiceMerchantInfo>(){
            @Override
            public InvoiceMerchantInfo call() {
                final int _jsType = Invoice.this.impl.getType("merchantInfo");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    // getObject is used only after the type check, so this line only runs when the
                    // property is present and not null.
                    final V8Object _merchantInfo = Invoice.this.impl.getObject("merchantInfo");                    
                    // The second argument tells the converter which Java class to produce. Here it
                    // is InvoiceMerchantInfo.
                    return getEngine().getConverter().asNative(_merchantInfo, InvoiceMerchantInfo.class);
                }
                return null;
            }
        });
    }
    /**
     * Object setters convert the Java model back to a JS value with asJs before storing it, so the
     * JS side receives its own representation rather than the Java object.
     */
    public void setMerchantInfo(final InvoiceMerchantInfo value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("merchantInfo", getEngine().getConverter().asJs(value));
            }
        });
    }
    
    /**
     * A [InvoiceBillingInfo]{@link InvoiceBillingInfo} object.
     */
    public InvoiceBillingInfo getBillingInfo() {
        // Same object-read pattern as merchantInfo, producing an InvoiceBillingInfo or null.
        return this.getEngine().getExecutor().run(new Callable<InvoiceBillingInfo>(){
            @Override
            public InvoiceBillingInfo call() {
                final int _jsType = Invoice.this.impl.getType("billingInfo");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _billingInfo = Invoice.this.impl.getObject("billingInfo");                    
                    return getEngine().getConverter().asNative(_billingInfo, InvoiceBillingInfo.class);
                }
                return null;
            }
        });
    }
    /**
     * Replaces the whole "billingInfo" property with the converted value. Individual fields are
     * not merged.
     */
    public void setBillingInfo(final InvoiceBillingInfo value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("billingInfo", getEngine().getConverter().asJs(value));
            }
        });
    }
    
    /**
     * A [InvoiceShippingInfo]{@link InvoiceShippingInfo} object.
     */
    public InvoiceShippingInfo getShippingInfo() {
        // Same object-read pattern, producing an InvoiceShippingInfo or null.
        return this.getEngine().getExecutor().run(new Callable<InvoiceShippingInfo>(){
            @Override
            public InvoiceShippingInfo call() {
                final int _jsType = Invoice.this.impl.getType("shippingInfo");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _shippingInfo = Invoice.this.impl.getObject("shippingInfo");                    
                    return getEngine().getConverter().asNative(_shippingInfo, InvoiceShippingInfo.class);
                }
                return null;
            }
        });
    }
    /**
     * Replaces "shippingInfo" with the converted model.
     */
    public void setShippingInfo(final InvoiceShippingInfo value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("shippingInfo", getEngine().getConverter().asJs(value));
            }
        });
    }
    
    /**
     * If true, all InvoiceItems have tax included in their unit price.
     */
    public Boolean getTaxInclusive() {
        // Boolean getters fall back to false rather than null. As a result, an unset flag and a
        // flag set to false read the same from Java.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("taxInclusive");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("taxInclusive");
                }
                return false;
            }
        });
    }
    /**
     * The Boolean is stored directly as a JS property, without conversion through the engine
     * converter.
     */
    public void setTaxInclusive(final Boolean value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("taxInclusive", value);
            }
        });
    }
    
    /**
     * If set to true, tax is calculated after a discount is applied.
     */
    public Boolean getTaxCalculatedAfterDiscount() {
        // Falls back to false when the property is undefined or null.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("taxCalculatedAfterDiscount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("taxCalculatedAfterDiscount");
                }
                return false;
            }
        });
    }
    /**
     * Writes the flag as given.
     */
    public void setTaxCalculatedAfterDiscount(final Boolean value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("taxCalculatedAfterDiscount", value);
            }
        });
    }
    
    /**
     * An array of [InvoiceItem]{@link InvoiceItem} objects.
     */
    public List<InvoiceItem> getItems() {
        // List getters read the property as a V8Array and convert it element by element. The
        // anonymous NativeElementConverter turns each JS element into an InvoiceItem.
        return this.getEngine().getExecutor().run(new Callable<List<InvoiceItem>>(){
            @Override
            public List<InvoiceItem> call() {
                final int _jsType = Invoice.this.impl.getType("items");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Array _items = Invoice.this.impl.getArray("items");                    
                    // The element converter calls asNative once per array entry, so the returned
                    // list holds one InvoiceItem per JS element.
                    return getEngine().getConverter().toNativeArray(_items, new IManticoreTypeConverter.NativeElementConverter<InvoiceItem>(){
                        @Override
                        public InvoiceItem convert(Object jsValue) {
                            return getEngine().getConverter().asNative(jsValue, InvoiceItem.class);
                        }                        
                    });
                }
                // An undefined or null "items" property gives null, not an empty list. Callers
                // must check for null before iterating.
                return null;
            }
        });
    }
    /**
     * Replaces the entire "items" array. To add one item while keeping the others, use addItem or
     * addInvoiceItem instead.
     */
    public void setItems(final List<InvoiceItem> value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                // toJsArray builds a fresh JS array and calls the push callback below once for
                // each element of the Java list.
                Invoice.this.impl.add("items", getEngine().getConverter().toJsArray(value, new IManticoreTypeConverter.JsElementConverter<InvoiceItem>(){
                    @Override
                    public void push(com.eclipsesource.v8.V8Array dest, InvoiceItem nativeValue) {
                        // Each InvoiceItem is converted with asJs before being pushed, so the
                        // array holds JS values rather than Java references.
                        dest.push(getEngine().getConverter().asJs(nativeValue));
                    }
                }));
            }
        });
    }
    
    /**
     * The number of items on the invoice.
     */
    public Integer getItemCount() {
        // Read-only. The fallback is 0 rather than null, so an unset count reads the same as an
        // empty invoice.
        return this.getEngine().getExecutor().run(new Callable<Integer>(){
            @Override
            public Integer call() {
                final int _jsType = Invoice.this.impl.getType("itemCount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getInteger("itemCount");
                }
                return 0;
            }
        });
    }
    
    /**
     * A [InvoicePaymentTerm]{@link InvoicePaymentTerm} object.
     */
    public InvoicePaymentTerm getPaymentTerms() {
        // Same object-read pattern, producing an InvoicePaymentTerm or null.
        return this.getEngine().getExecutor().run(new Callable<InvoicePaymentTerm>(){
            @Override
            public InvoicePaymentTerm call() {
                final int _jsType = Invoice.this.impl.getType("paymentTerms");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _paymentTerms = Invoice.this.impl.getObject("paymentTerms");                    
                    return getEngine().getConverter().asNative(_paymentTerms, InvoicePaymentTerm.class);
                }
                return null;
            }
        });
    }
    /**
     * Replaces "paymentTerms" with the converted model.
     */
    public void setPaymentTerms(final InvoicePaymentTerm value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("paymentTerms", getEngine().getConverter().asJs(value));
            }
        });
    }
    
    /**
     * A user-set amount for tip.
     */
    public BigDecimal getGratuityAmount() {
        // Money getters read the property as a JS object, not a JS number, and convert it with
        // asNativeDecimal. This keeps the value in the engine's decimal representation rather than
        // a floating-point double.
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("gratuityAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    // Reading with getObject means the JS property must hold an object. The type
                    // check above already excludes undefined and null.
                    final V8Object _gratuityAmount = Invoice.this.impl.getObject("gratuityAmount");                    
                    // asNativeDecimal returns a BigDecimal. The result is null only through the
                    // fallback branch below, never from this line's type check.
                    return getEngine().getConverter().asNativeDecimal(_gratuityAmount);
                }
                return null;
            }
        });
    }
    /**
     * asJsDecimal turns the BigDecimal into the engine's decimal object before it is stored,
     * mirroring the read path.
     */
    public void setGratuityAmount(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("gratuityAmount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * Same decimal read as gratuityAmount, returning null when unset.
     */
    public BigDecimal getDiscountAmount() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("discountAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _discountAmount = Invoice.this.impl.getObject("discountAmount");                    
                    return getEngine().getConverter().asNativeDecimal(_discountAmount);
                }
                return null;
            }
        });
    }
    /**
     * Stores the converted decimal under "discountAmount".
     */
    public void setDiscountAmount(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("discountAmount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * A user-set minimum amount due.
     */
    public BigDecimal getMinimumAmountDue() {
        // Decimal read of "minimumAmountDue", with a null fallback.
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("minimumAmountDue");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _minimumAmountDue = Invoice.this.impl.getObject("minimumAmountDue");                    
                    return getEngine().getConverter().asNativeDecimal(_minimumAmountDue);
                }
                return null;
            }
        });
    }
    /**
     * Stores the converted decimal. Nothing here checks it against the invoice total.
     */
    public void setMinimumAmountDue(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("minimumAmountDue", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * The percentage is also carried as an engine decimal object, not as a plain number.
     */
    public BigDecimal getDiscountPercentage() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("discountPercentage");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _discountPercentage = Invoice.this.impl.getObject("discountPercentage");                    
                    return getEngine().getConverter().asNativeDecimal(_discountPercentage);
                }
                return null;
            }
        });
    }
    /**
     * Converted with asJsDecimal like the amounts, so a value such as 12.5 is passed as a decimal
     * object.
     */
    public void setDiscountPercentage(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("discountPercentage", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * A note to the payer.
     */
    public String getNote() {
        // Returns the note text, or null when unset.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("note");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("note");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "note" with the given string.
     */
    public void setNote(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("note", value);
            }
        });
    }
    
    /**
     * The total amount for shipping.
     */
    public BigDecimal getShippingAmount() {
        // Decimal read of "shippingAmount", with a null fallback.
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("shippingAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _shippingAmount = Invoice.this.impl.getObject("shippingAmount");                    
                    return getEngine().getConverter().asNativeDecimal(_shippingAmount);
                }
                return null;
            }
        });
    }
    /**
     * Stores the converted decimal under "shippingAmount".
     */
    public void setShippingAmount(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("shippingAmount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * The tax rate applied to shipping.
     */
    public BigDecimal getShippingTaxRate() {
        // The rate is read as an engine decimal, like the money fields.
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("shippingTaxRate");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _shippingTaxRate = Invoice.this.impl.getObject("shippingTaxRate");                    
                    return getEngine().getConverter().asNativeDecimal(_shippingTaxRate);
                }
                return null;
            }
        });
    }
    /**
     * Stores the converted rate decimal.
     */
    public void setShippingTaxRate(final BigDecimal value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("shippingTaxRate", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
    
    /**
     * The name of the tax applied to shipping, such as VAT or GST.
     */
    public String getShippingTaxName() {
        // Returns the tax name string, or null when unset.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("shippingTaxName");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("shippingTaxName");
                }
                return null;
            }
        });
    }
    /**
     * Writes the name unchanged.
     */
    public void setShippingTaxName(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("shippingTaxName", value);
            }
        });
    }
    
    /**
     * Legal terms or conditions.
     */
    public String getTermsAndConditions() {
        // Returns the terms text, or null when unset.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("termsAndConditions");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("termsAndConditions");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "termsAndConditions".
     */
    public void setTermsAndConditions(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("termsAndConditions", value);
            }
        });
    }
    
    /**
     * A merchants memo.
     */
    public String getMerchantMemo() {
        // Returns the memo text, or null when unset.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("merchantMemo");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("merchantMemo");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "merchantMemo".
     */
    public void setMerchantMemo(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("merchantMemo", value);
            }
        });
    }
    
    /**
     * Whether or not the current invoice object's properties differ
     * from the server's values.
     */
    public Boolean getIsDirtyFromServer() {
        // Read-only flag with a false fallback, so an unset value reads as not dirty.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("isDirtyFromServer");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("isDirtyFromServer");
                }
                return false;
            }
        });
    }
    
    /**
     * Whether or not we have full item level detail, or if we just have
     * information about the invoice as a whole.
     */
    public Boolean getHasDetails() {
        // Read-only. An unset property reads as false.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("hasDetails");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("hasDetails");
                }
                return false;
            }
        });
    }
    
    /**
     * The total cost of the invoice.
     */
    public BigDecimal getTotal() {
        // Only a getter exists, so the total can be read from Java but not assigned. The value
        // comes from the JS object.
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("total");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _total = Invoice.this.impl.getObject("total");                    
                    return getEngine().getConverter().asNativeDecimal(_total);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal. It is null when the JS object has no "subTotal" value.
     */
    public BigDecimal getSubTotal() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("subTotal");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _subTotal = Invoice.this.impl.getObject("subTotal");                    
                    return getEngine().getConverter().asNativeDecimal(_subTotal);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "itemTax".
     */
    public BigDecimal getItemTax() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("itemTax");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _itemTax = Invoice.this.impl.getObject("itemTax");                    
                    return getEngine().getConverter().asNativeDecimal(_itemTax);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "itemDiscounts".
     */
    public BigDecimal getItemDiscounts() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("itemDiscounts");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _itemDiscounts = Invoice.this.impl.getObject("itemDiscounts");                    
                    return getEngine().getConverter().asNativeDecimal(_itemDiscounts);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "discountPrice".
     */
    public BigDecimal getDiscountPrice() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("discountPrice");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _discountPrice = Invoice.this.impl.getObject("discountPrice");                    
                    return getEngine().getConverter().asNativeDecimal(_discountPrice);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "totalDiscount".
     */
    public BigDecimal getTotalDiscount() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("totalDiscount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _totalDiscount = Invoice.this.impl.getObject("totalDiscount");                    
                    return getEngine().getConverter().asNativeDecimal(_totalDiscount);
                }
                return null;
            }
        });
    }
    
    /**
     * Unlike the other object getters, no model class is given. asNativeObject turns the JS object
     * into a generic String-keyed map.
     */
    public Map<String, ? super Object> getTaxBreakdown() {
        return this.getEngine().getExecutor().run(new Callable<Map<String, ? super Object>>(){
            @Override
            public Map<String, ? super Object> call() {
                final int _jsType = Invoice.this.impl.getType("taxBreakdown");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _taxBreakdown = Invoice.this.impl.getObject("taxBreakdown");                    
                    // The map's value types are whatever the converter produces for each JS value,
                    // which is why the signature uses a wildcard.
                    return getEngine().getConverter().asNativeObject(_taxBreakdown);
                }
                return null;
            }
        });
    }
    
    /**
     * Whether or not to allow partial payment for an invoice.
     */
    public Boolean getAllowPartialPayment() {
        // Falls back to false when unset.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("allowPartialPayment");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("allowPartialPayment");
                }
                return false;
            }
        });
    }
    /**
     * Writes the flag as given.
     */
    public void setAllowPartialPayment(final Boolean value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("allowPartialPayment", value);
            }
        });
    }
    
    /**
     * An array of [InvoiceCCInfo]{@link InvoiceCCInfo} objects.
     */
    public List<InvoiceCCInfo> getCCInfo() {
        // List read of the "CCInfo" array. Each element is converted to InvoiceCCInfo, and the
        // result is null when the property is absent.
        return this.getEngine().getExecutor().run(new Callable<List<InvoiceCCInfo>>(){
            @Override
            public List<InvoiceCCInfo> call() {
                final int _jsType = Invoice.this.impl.getType("CCInfo");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Array _CCInfo = Invoice.this.impl.getArray("CCInfo");                    
                    return getEngine().getConverter().toNativeArray(_CCInfo, new IManticoreTypeConverter.NativeElementConverter<InvoiceCCInfo>(){
                        @Override
                        public InvoiceCCInfo convert(Object jsValue) {
                            return getEngine().getConverter().asNative(jsValue, InvoiceCCInfo.class);
                        }                        
                    });
                }
                return null;
            }
        });
    }
    /**
     * Replaces the whole "CCInfo" array with converted copies of the given list's elements.
     */
    public void setCCInfo(final List<InvoiceCCInfo> value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("CCInfo", getEngine().getConverter().toJsArray(value, new IManticoreTypeConverter.JsElementConverter<InvoiceCCInfo>(){
                    @Override
                    public void push(com.eclipsesource.v8.V8Array dest, InvoiceCCInfo nativeValue) {
                        dest.push(getEngine().getConverter().asJs(nativeValue));
                    }
                }));
            }
        });
    }
    
    /**
     * An array of [InvoicePayment]{@link InvoicePayment} objects.
     */
    public List<InvoicePayment> getPayments() {
        // Read-only list. This class has no setter for payments, and recordPayment passes a single
        // payment to the JS object instead.
        return this.getEngine().getExecutor().run(new Callable<List<InvoicePayment>>(){
            @Override
            public List<InvoicePayment> call() {
                final int _jsType = Invoice.this.impl.getType("payments");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Array _payments = Invoice.this.impl.getArray("payments");                    
                    return getEngine().getConverter().toNativeArray(_payments, new IManticoreTypeConverter.NativeElementConverter<InvoicePayment>(){
                        @Override
                        public InvoicePayment convert(Object jsValue) {
                            return getEngine().getConverter().asNative(jsValue, InvoicePayment.class);
                        }                        
                    });
                }
                return null;
            }
        });
    }
    
    /**
     * An array of [InvoiceRefund]{@link InvoiceRefund} objects.
     */
    public List<InvoiceRefund> getRefunds() {
        // Read-only list of refunds, converted element by element. It is null when unset.
        return this.getEngine().getExecutor().run(new Callable<List<InvoiceRefund>>(){
            @Override
            public List<InvoiceRefund> call() {
                final int _jsType = Invoice.this.impl.getType("refunds");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Array _refunds = Invoice.this.impl.getArray("refunds");                    
                    return getEngine().getConverter().toNativeArray(_refunds, new IManticoreTypeConverter.NativeElementConverter<InvoiceRefund>(){
                        @Override
                        public InvoiceRefund convert(Object jsValue) {
                            return getEngine().getConverter().asNative(jsValue, InvoiceRefund.class);
                        }                        
                    });
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "paidAmount".
     */
    public BigDecimal getPaidAmount() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("paidAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _paidAmount = Invoice.this.impl.getObject("paidAmount");                    
                    return getEngine().getConverter().asNativeDecimal(_paidAmount);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "paidAmountPayPal".
     */
    public BigDecimal getPaidAmountPayPal() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("paidAmountPayPal");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _paidAmountPayPal = Invoice.this.impl.getObject("paidAmountPayPal");                    
                    return getEngine().getConverter().asNativeDecimal(_paidAmountPayPal);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "paidAmountOther".
     */
    public BigDecimal getPaidAmountOther() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("paidAmountOther");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _paidAmountOther = Invoice.this.impl.getObject("paidAmountOther");                    
                    return getEngine().getConverter().asNativeDecimal(_paidAmountOther);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "refundedAmount".
     */
    public BigDecimal getRefundedAmount() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("refundedAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _refundedAmount = Invoice.this.impl.getObject("refundedAmount");                    
                    return getEngine().getConverter().asNativeDecimal(_refundedAmount);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "refundedAmountPayPal".
     */
    public BigDecimal getRefundedAmountPayPal() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("refundedAmountPayPal");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _refundedAmountPayPal = Invoice.this.impl.getObject("refundedAmountPayPal");                    
                    return getEngine().getConverter().asNativeDecimal(_refundedAmountPayPal);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "refundedAmountOther".
     */
    public BigDecimal getRefundedAmountOther() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("refundedAmountOther");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _refundedAmountOther = Invoice.this.impl.getObject("refundedAmountOther");                    
                    return getEngine().getConverter().asNativeDecimal(_refundedAmountOther);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "remainingAmount".
     */
    public BigDecimal getRemainingAmount() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("remainingAmount");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _remainingAmount = Invoice.this.impl.getObject("remainingAmount");                    
                    return getEngine().getConverter().asNativeDecimal(_remainingAmount);
                }
                return null;
            }
        });
    }
    
    /**
     * Read-only decimal read of "amountPaidNet".
     */
    public BigDecimal getAmountPaidNet() {
        return this.getEngine().getExecutor().run(new Callable<BigDecimal>(){
            @Override
            public BigDecimal call() {
                final int _jsType = Invoice.this.impl.getType("amountPaidNet");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _amountPaidNet = Invoice.this.impl.getObject("amountPaidNet");                    
                    return getEngine().getConverter().asNativeDecimal(_amountPaidNet);
                }
                return null;
            }
        });
    }
    
    /**
     * Whether or not this invoice has been paid.
     */
    public Boolean getHasBeenPaid() {
        // Read-only flag. An unset value reads as false.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("hasBeenPaid");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("hasBeenPaid");
                }
                return false;
            }
        });
    }
    
    /**
     * Returns the "uri" string, or null when unset.
     */
    public String getUri() {
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("uri");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("uri");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "uri" with the given string.
     */
    public void setUri(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("uri", value);
            }
        });
    }
    
    /**
     * A URL to an image to be displayed on the invoice.
     */
    public String getLogoURL() {
        // Returns the logo URL string without any URL parsing.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("logoURL");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("logoURL");
                }
                return null;
            }
        });
    }
    /**
     * Stores the string as given. No URL format check is made in Java.
     */
    public void setLogoURL(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("logoURL", value);
            }
        });
    }
    
    /**
     * Returned as an opaque string. Any structure inside it is not interpreted here.
     */
    public String getAdditionalData() {
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("additionalData");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("additionalData");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "additionalData" unchanged.
     */
    public void setAdditionalData(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("additionalData", value);
            }
        });
    }
    
    /**
     * A custom amount on the invoice.
     */
    public InvoiceCustomAmount getCustom() {
        // Same object-read pattern, producing an InvoiceCustomAmount or null.
        return this.getEngine().getExecutor().run(new Callable<InvoiceCustomAmount>(){
            @Override
            public InvoiceCustomAmount call() {
                final int _jsType = Invoice.this.impl.getType("custom");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _custom = Invoice.this.impl.getObject("custom");                    
                    return getEngine().getConverter().asNative(_custom, InvoiceCustomAmount.class);
                }
                return null;
            }
        });
    }
    /**
     * Replaces "custom" with the converted model.
     */
    public void setCustom(final InvoiceCustomAmount value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("custom", getEngine().getConverter().asJs(value));
            }
        });
    }
    
    /**
     * Read-only object getter producing InvoiceMetaData, or null when unset.
     */
    public InvoiceMetaData getMetadata() {
        return this.getEngine().getExecutor().run(new Callable<InvoiceMetaData>(){
            @Override
            public InvoiceMetaData call() {
                final int _jsType = Invoice.this.impl.getType("metadata");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Object _metadata = Invoice.this.impl.getObject("metadata");                    
                    return getEngine().getConverter().asNative(_metadata, InvoiceMetaData.class);
                }
                return null;
            }
        });
    }
    
    /**
     * True if the invoice has been deleted.
     */
    public Boolean getWasDeleted() {
        // Falls back to false when unset.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("wasDeleted");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("wasDeleted");
                }
                return false;
            }
        });
    }
    /**
     * Writes the flag locally on the JS object. Deleting on the server is a separate step, done by
     * deleteFromServer.
     */
    public void setWasDeleted(final Boolean value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("wasDeleted", value);
            }
        });
    }
    
    /**
     * An array of [InvoiceAttachment]{@link InvoiceAttachment} objects.
     */
    public List<InvoiceAttachment> getAttachments() {
        // List read of "attachments". It is null, not empty, when the property is absent.
        return this.getEngine().getExecutor().run(new Callable<List<InvoiceAttachment>>(){
            @Override
            public List<InvoiceAttachment> call() {
                final int _jsType = Invoice.this.impl.getType("attachments");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    final V8Array _attachments = Invoice.this.impl.getArray("attachments");                    
                    return getEngine().getConverter().toNativeArray(_attachments, new IManticoreTypeConverter.NativeElementConverter<InvoiceAttachment>(){
                        @Override
                        public InvoiceAttachment convert(Object jsValue) {
                            return getEngine().getConverter().asNative(jsValue, InvoiceAttachment.class);
                        }                        
                    });
                }
                return null;
            }
        });
    }
    /**
     * Replaces the entire attachment array. addAttachment and removeAttachment change one entry at
     * a time through JS instead.
     */
    public void setAttachments(final List<InvoiceAttachment> value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("attachments", getEngine().getConverter().toJsArray(value, new IManticoreTypeConverter.JsElementConverter<InvoiceAttachment>(){
                    @Override
                    public void push(com.eclipsesource.v8.V8Array dest, InvoiceAttachment nativeValue) {
                        dest.push(getEngine().getConverter().asJs(nativeValue));
                    }
                }));
            }
        });
    }
    
    /**
     * Returns the "templateID" string, or null when unset.
     */
    public String getTemplateID() {
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("templateID");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("templateID");
                }
                return null;
            }
        });
    }
    /**
     * Overwrites "templateID".
     */
    public void setTemplateID(final String value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("templateID", value);
            }
        });
    }
    
    /**
     * Read-only flag with a false fallback.
     */
    public Boolean getIsPastDue() {
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("isPastDue");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("isPastDue");
                }
                return false;
            }
        });
    }
    
    /**
     * A URL to a web browser view of the invoice that a merchant can
     * share with their customers.
     */
    public String getPayerViewUrl() {
        // Read-only string. It is null until the JS object holds a value.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int _jsType = Invoice.this.impl.getType("payerViewUrl");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getString("payerViewUrl");
                }
                return null;
            }
        });
    }
    
    /**
     * Whether or not to allow tip for an invoice.
     */
    public Boolean getAllowTip() {
        // Falls back to false when unset.
        return this.getEngine().getExecutor().run(new Callable<Boolean>(){
            @Override
            public Boolean call() {
                final int _jsType = Invoice.this.impl.getType("allowTip");
                if (_jsType != V8Value.UNDEFINED && _jsType != V8Value.NULL) {
                    return Invoice.this.impl.getBoolean("allowTip");
                }
                return false;
            }
        });
    }
    /**
     * Writes the flag as given.
     */
    public void setAllowTip(final Boolean value) {
        this.getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                Invoice.this.impl.add("allowTip", value);
            }
        });
    }
    
    /** 
     * Creates an invoice from the passed in invoice.
     */
    public static Invoice withInvoice(final Invoice invoice) {
        // Static factory that calls withInvoice on the JS Invoice class itself rather than on an
        // instance. The source invoice is converted with asJs and passed as the single argument.
        return getEngine().getExecutor().run(new Callable<Invoice>(){
                @Override
            public Invoice call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(invoice));
                // getJSClass fetches the JS constructor object "Invoice", where class-level
                // functions such as withInvoice live.
                final V8Object jsClass = getEngine().getJSClass("Invoice");
                try {
                    // executeObjectFunction expects an object result. The returned handle is
                    // wrapped through asNative with Invoice as the requested class.
                    final V8Object retVal = jsClass.executeObjectFunction("withInvoice", args);
                    return getEngine().getConverter().asNative(retVal, Invoice.class);
                } catch (V8ResultUndefined e) {
                    // When the JS function yields undefined, V8 raises V8ResultUndefined. The
                    // method turns that into a null result instead of propagating it.
                    return null;
                }
            }
        });
    }
    
    /** Returns an array of known supported currencies. */
    public static List<String> supportedCurrencies() {
        // Asks the JS Invoice class for its currency list. These are the codes the constructor's
        // javadoc points to.
        return getEngine().getExecutor().run(new Callable<List<String>>(){
                @Override
            public List<String> call() {
                // The engine's shared empty array serves as the argument list because the JS
                // function takes no arguments.
                final V8Array args = getEngine().getEmptyArray();
                final V8Object jsClass = getEngine().getJSClass("Invoice");
                try {
                    final V8Array retVal = jsClass.executeArrayFunction("supportedCurrencies", args);
                    return getEngine().getConverter().toNativeArray(retVal, new IManticoreTypeConverter.NativeElementConverter<String>(){
                                @Override
                                public String convert(Object jsValue) {
                                    // Each element is cast straight to String. A non-string
                                    // element in the JS array would make this cast throw
                                    // ClassCastException.
                                    return (String) jsValue;
                                }
                        });
                } catch (V8ResultUndefined e) {
                    // An undefined result gives null rather than an empty list.
                    return null;
                }
            }
        });
    }
    
    /** Clone the invoice. */
    public Invoice duplicate() {
        // Delegates cloning to the JS object's duplicate function and wraps the returned handle as
        // an Invoice.
        return getEngine().getExecutor().run(new Callable<Invoice>(){
                @Override
            public Invoice call() {
                final V8Array args = getEngine().getEmptyArray();
                // The local variable shadows the impl field with the same handle. Reading it once
                // keeps the JS call and this reference consistent within the task.
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Object retVal = impl.executeObjectFunction("duplicate", args);
                    // The clone is a separate JS object, so changing it through its wrapper does
                    // not write to this invoice's impl.
                    return getEngine().getConverter().asNative(retVal, Invoice.class);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Adds an invoice InvoiceAttachment object to the invoice.
     *
     * @returns array of InvoiceAttachment objects
     */
    public List<InvoiceAttachment> addAttachment(final InvoiceAttachment attachment) {
        // Passes the converted attachment to JS and converts the array that JS returns. The
        // returned list is whatever addAttachment returns, not a re-read of the "attachments"
        // property.
        return getEngine().getExecutor().run(new Callable<List<InvoiceAttachment>>(){
                @Override
            public List<InvoiceAttachment> call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(attachment));
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Array retVal = impl.executeArrayFunction("addAttachment", args);
                    // Each element of the returned JS array becomes an InvoiceAttachment through
                    // asNative.
                    return getEngine().getConverter().toNativeArray(retVal, new IManticoreTypeConverter.NativeElementConverter<InvoiceAttachment>(){
                                @Override
                                public InvoiceAttachment convert(Object jsValue) {
                                    return getEngine().getConverter().asNative(jsValue, InvoiceAttachment.class);
                                }
                        });
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Removes an invoice InvoiceAttachment object from the invoice.
     *
     * @returns success
     */
    public Boolean removeAttachment(final InvoiceAttachment attachment) {
        // Returns the JS function's boolean result directly. An undefined result becomes null, so
        // callers that unbox to boolean must handle null.
        return getEngine().getExecutor().run(new Callable<Boolean>(){
                @Override
            public Boolean call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(attachment));
                final V8Object impl = Invoice.this.impl;
                try {
                    return impl.executeBooleanFunction("removeAttachment", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Convenience method to add an item to an invoice.
     *
     * @returns the item that was added.
     */
    public InvoiceItem addItem(final String name, final BigDecimal quantity, final BigDecimal unitPrice, final Integer itemId, final String detailId) {
        // Convenience builder that lets the JS side create the item and returns the created item,
        // converted back to Java.
        return getEngine().getExecutor().run(new Callable<InvoiceItem>(){
                @Override
            public InvoiceItem call() {
                // Argument order matters because the JS function receives them by position: name,
                // quantity, unit price, item ID, detail ID. Both decimals go through asJsDecimal,
                // while the ID and strings are pushed as they are.
                final V8Array args = getEngine().createJsArray()
                    .push(name)
                    .push(getEngine().getConverter().asJsDecimal(quantity))
                    .push(getEngine().getConverter().asJsDecimal(unitPrice))
                    .push(itemId)
                    .push(detailId);
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Object retVal = impl.executeObjectFunction("addItem", args);
                    return getEngine().getConverter().asNative(retVal, InvoiceItem.class);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Adds an already constructed InvoiceItem to an invoice. */
    public InvoiceItem addInvoiceItem(final InvoiceItem item) {
        // Adds an already built item. The returned InvoiceItem is converted from the JS function's
        // result rather than being the same Java object that was passed in.
        return getEngine().getExecutor().run(new Callable<InvoiceItem>(){
                @Override
            public InvoiceItem call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(item));
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Object retVal = impl.executeObjectFunction("addInvoiceItem", args);
                    return getEngine().getConverter().asNative(retVal, InvoiceItem.class);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Compares the data of this invoice against another. */
    public Boolean deepEqual(final Invoice invoice) {
        // The comparison itself runs in JS against the converted argument. An undefined result
        // gives null instead of false.
        return getEngine().getExecutor().run(new Callable<Boolean>(){
                @Override
            public Boolean call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(invoice));
                final V8Object impl = Invoice.this.impl;
                try {
                    return impl.executeBooleanFunction("deepEqual", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Removes all items from the invoice. */
    public void removeAllItems() {
        // Runs as a plain Runnable with no result and no V8ResultUndefined handling, because
        // executeVoidFunction ignores the return value.
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().getEmptyArray();
                Invoice.this.impl.executeVoidFunction("removeAllItems", args);
            }
        });
    }
    
    /** Removes the given item from the invoice.
     *
     * @returns whether the item was removed.
     */
    public Boolean removeItem(final InvoiceItem item) {
        // Returns the JS boolean directly. It is null when JS returns undefined, so callers must
        // handle null as well as true and false.
        return getEngine().getExecutor().run(new Callable<Boolean>(){
                @Override
            public Boolean call() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(item));
                final V8Object impl = Invoice.this.impl;
                try {
                    return impl.executeBooleanFunction("removeItem", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Finds an item by its unique ID and/or detailID.
     *
     */
    public InvoiceItem findItem(final Integer itemId, final String detailId) {
        // Both lookup keys are passed by position, ID first and then detail ID. An undefined
        // result, such as no match, becomes null.
        return getEngine().getExecutor().run(new Callable<InvoiceItem>(){
                @Override
            public InvoiceItem call() {
                final V8Array args = getEngine().createJsArray()
                    .push(itemId)
                    .push(detailId);
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Object retVal = impl.executeObjectFunction("findItem", args);
                    return getEngine().getConverter().asNative(retVal, InvoiceItem.class);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /** Gets an item at the specified index.
     *
     */
    public InvoiceItem getItem(final Integer itemIndex) {
        // The index goes straight to the JS getItem function. Range handling is done there, and an
        // undefined result maps to null.
        return getEngine().getExecutor().run(new Callable<InvoiceItem>(){
                @Override
            public InvoiceItem call() {
                final V8Array args = getEngine().createJsArray()
                    .push(itemIndex);
                final V8Object impl = Invoice.this.impl;
                try {
                    final V8Object retVal = impl.executeObjectFunction("getItem", args);
                    return getEngine().getConverter().asNative(retVal, InvoiceItem.class);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }
    
    /**
     * Asynchronous-style actions like this one pass a callback wrapped by wrapJavaFn as the last
     * JS argument. The outcome reaches Java only when JS calls that function, never as a return
     * value.
     */
    public void getDetails(final GotDetailsCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                // wrapJavaFn goes through the executor itself, so here it is called from within an
                // already running executor task.
                final V8Array args = getEngine().createJsArray()
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("getDetails", args);
            }
        });
    }
    
    /**
     * Calls JS save with the wrapped SavedCallback as its only argument. The callback receives
     * null or the converted error.
     */
    public void save(final SavedCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("save", args);
            }
        });
    }
    
    /**
     * The two notification flags come first, in the order merchant then customer, followed by the
     * callback. Swapping them would swap the recipients on the JS side.
     */
    public void update(final Boolean shouldNotifyMerchant, final Boolean shouldNotifyCustomer, final SavedCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(shouldNotifyMerchant)
                    .push(shouldNotifyCustomer)
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("update", args);
            }
        });
    }
    
    /**
     * Pushes the merchant flag and then the wrapped SentCallback. Completion is reported through
     * sent(error).
     */
    public void send(final Boolean shouldNotifyMerchant, final SentCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(shouldNotifyMerchant)
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("send", args);
            }
        });
    }
    
    /** Delete the invoice on the server. */
    public void deleteFromServer(final DeletedCallback callback) {
        // Only the wrapped callback is passed. The local wasDeleted property is not touched from
        // Java here.
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("deleteFromServer", args);
            }
        });
    }
    
    /**
     * The notification model is converted with asJs before the callback is pushed, so JS receives
     * its own object as the first argument.
     */
    public void remind(final InvoiceNotification notification, final RemindedCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(notification))
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("remind", args);
            }
        });
    }
    
    /**
     * Same argument shape as remind: converted notification first, then the wrapped
     * CancelledCallback.
     */
    public void cancel(final InvoiceNotification notification, final CancelledCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(notification))
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("cancel", args);
            }
        });
    }
    
    /**
     * Sends a single payment model to JS. The payments list getter reflects it only once the JS
     * object has updated that property.
     */
    public void recordPayment(final InvoicePayment paymentInfo, final PaidCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(paymentInfo))
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("recordPayment", args);
            }
        });
    }
    
    /**
     * The refund model is converted and passed first. The callback is taken as a PaidCallback, so
     * completion arrives through its paid(error) method.
     */
    public void recordRefund(final InvoiceRefund refundInfo, final PaidCallback callback) {
        getEngine().getExecutor().run(new Runnable(){
            @Override
            public void run() {
                final V8Array args = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(refundInfo))
                    .push(Invoice.wrapJavaFn(callback));
                Invoice.this.impl.executeVoidFunction("recordRefund", args);
            }
        });
    }
    
    @Override
    public String toString() {
        // Serialises the wrapped JS object by calling JSON.stringify inside the executor. The
        // result reflects the JS-side state, not any Java fields.
        return this.getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                // getJsObject fetches the global JSON object so that stringify can be invoked on
                // it as a method.
                final V8Object objectToExecuteOn = getEngine().getJsObject("JSON");
                final V8Object objectStringify = Invoice.this.impl;
                final V8Array args = getEngine().createJsArray()
                    .push(objectStringify);
                // The string result is returned as produced by stringify. Properties that JSON
                // cannot encode, such as functions, are left out.
                return objectToExecuteOn.executeStringFunction("stringify", args);
            }
        });
    }
    
    /**
     * Turns a Java callback into a JS function. It registers a JavaVoidCallback under the key "_"
     * on a temporary JS object, takes that function back as its own handle and releases the
     * temporary holder. The function then stays usable after the holder handle is gone.
     */
    private static V8Object wrapJavaFn(final GotDetailsCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                // The holder object exists only so registerJavaMethod has a place to attach the
                // function.
                V8Object _object = getEngine().createJsObject();
                // When JS calls the function, invoke receives its arguments. Only the first is
                // looked at, as the possible error.
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        // The error stays null when no arguments were passed or the first argument
                        // is undefined. That null is what signals success to the callback.
                        PayPalError _error = null;
                        // The length check comes before getType(0), so a call with zero arguments
                        // never reads past the array.
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            // Any other first argument is read as an object and converted to a
                            // PayPalError model.
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        // The Java callback runs on whatever thread JS invokes this function from.
                        // The wrapper does not hand it off elsewhere.
                        javaInterface.gotDetails(_error);
                    }
                }, "_");
                // Reading "_" back yields a handle to the function itself. That handle is what
                // gets pushed into the JS call's argument array.
                V8Object fn = _object.getObject("_");
                // Releasing the holder frees only that handle. The function handle read just above
                // remains valid and is the one returned.
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping as the GotDetailsCallback version, but the registered function calls
     * saved(error). Used by save and update.
     */
    private static V8Object wrapJavaFn(final SavedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        // Receives null on success or the converted PayPalError.
                        javaInterface.saved(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to sent(error). Used by send.
     */
    private static V8Object wrapJavaFn(final SentCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.sent(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to deleted(error). Used by deleteFromServer.
     */
    private static V8Object wrapJavaFn(final DeletedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.deleted(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to reminded(error). Used by remind.
     */
    private static V8Object wrapJavaFn(final RemindedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.reminded(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to cancelled(error). Used by cancel.
     */
    private static V8Object wrapJavaFn(final CancelledCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.cancelled(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to paid(error). Both recordPayment and recordRefund pass their
     * callbacks through this overload.
     */
    private static V8Object wrapJavaFn(final PaidCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.paid(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Same wrapping, dispatching to refunded(error). The error argument follows the same rule:
     * null when missing or undefined.
     */
    private static V8Object wrapJavaFn(final RefundedCallback javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>(){
            @Override
            public V8Object call() throws Exception {
                V8Object _object = getEngine().createJsObject();
                _object.registerJavaMethod(new JavaVoidCallback(){
                    @Override
                    public void invoke(V8Object jsThis, V8Array args) {
                        PayPalError _error = null;
                        if (args.length() > 0 && args.getType(0) != V8Value.UNDEFINED) {
                            V8Object jserror = args.getObject(0);
                            _error = getEngine().getConverter().asNative(jserror, PayPalError.class);
                        }
                        javaInterface.refunded(_error);
                    }
                }, "_");
                V8Object fn = _object.getObject("_");
                _object.release();
                return fn;
            }
        });
    }
    
    /**
     * Callback interfaces each have one method taking a PayPalError. The wrapper passes null when
     * JS supplied no error, so a null argument means the operation reported no error.
     */
    public interface RefundedCallback {
        void refunded(PayPalError error);
    }
    
    /**
     * Invoked through the PaidCallback wrapper by both recordPayment and recordRefund.
     */
    public interface PaidCallback {
        void paid(PayPalError error);
    }
    
    /**
     * Invoked by the wrapper that cancel passes to JS.
     */
    public interface CancelledCallback {
        void cancelled(PayPalError error);
    }
    
    /**
     * Invoked by the wrapper that remind passes to JS.
     */
    public interface RemindedCallback {
        void reminded(PayPalError error);
    }
    
    /**
     * Invoked by the wrapper that deleteFromServer passes to JS.
     */
    public interface DeletedCallback {
        void deleted(PayPalError error);
    }
    
    /**
     * Invoked by the wrapper that send passes to JS.
     */
    public interface SentCallback {
        void sent(PayPalError error);
    }
    
    /**
     * Invoked by the wrappers that save and update pass to JS.
     */
    public interface SavedCallback {
        void saved(PayPalError error);
    }
    
    /**
     * Invoked by the wrapper that getDetails passes to JS.
     */
    public interface GotDetailsCallback {
        void gotDetails(PayPalError error);
    }
}
