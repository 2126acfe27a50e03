package com.paypal.manticore;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the card-reader SDK's converter contract between Java wrappers and JS values.
 */
public interface IManticoreTypeConverter {

    interface JsElementConverter<T> {
        void push(V8Array dest, T nativeValue);
    }

    interface NativeElementConverter<T> {
        T convert(Object jsValue);
    }

    <T> T asNative(Object jsValue, Class<T> nativeClass);

    V8Object asJs(Object nativeValue);

    V8Object asJsDecimal(BigDecimal value);

    BigDecimal asNativeDecimal(V8Object jsValue);

    V8Object asJsObject(Map<String, ? super Object> map);

    Map<String, Object> asNativeObject(V8Object jsValue);

    <T> V8Array toJsArray(List<T> list, JsElementConverter<T> converter);

    <T> List<T> toNativeArray(V8Array jsArray, NativeElementConverter<T> converter);
}
