/*
 * Callbacks for an HttpTask outcome: success body, message, or code pair.
 */
package com.alrevel.web;

import android.util.Pair;

public interface HttpTaskListener {
    void Success(String response);
    void Fail(String errorMessage);
    void Fail(Pair<Integer, String> pair);
}
