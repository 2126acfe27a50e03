/*
 * An EditText that keeps its own list of the TextWatchers added through it, so they can all be
 * detached at once or set aside and re-attached later. The overridden add and remove keep
 * mListeners in step with the widget's own watchers. clearTextChangedListeners drops them for
 * good. shelveTextChangedListeners moves them onto listenerShelf, and restoreChangedListeners adds
 * them back.
 */
package com.alrevel.data;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class ClearableEditText extends EditText {

    /**
     * Null until the first watcher is added; clear and shelve set it back to null, and the next
     * add creates a fresh list.
     */
    private ArrayList<TextWatcher> mListeners = null;
    private ArrayList<TextWatcher> listenerShelf = new ArrayList<>();

    public ClearableEditText(Context context)
    {
        super(context);
    }

    public ClearableEditText(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    public ClearableEditText(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher)
    {
        if (mListeners == null)
        {
            mListeners = new ArrayList<>();
        }

        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher)
    {

        if (mListeners != null)
        {
            // Only the first matching entry is dropped, so a watcher added twice stays listed
            // once.
            int i = mListeners.indexOf(watcher);

            if (i >= 0)
            {
                mListeners.remove(i);
            }
        }

        // The widget is told to remove the watcher even when it was not in mListeners.
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners()
    {
        if (mListeners != null)
        {
            for (TextWatcher watcher : mListeners)
            {
                super.removeTextChangedListener(watcher);
            }

            mListeners.clear();
            mListeners = null;
        }
    }

    public void shelveTextChangedListeners() {

        if (mListeners != null) {
            for (TextWatcher watcher : mListeners) {
                // Calls super directly: the overridden remove would change mListeners while this
                // loop walks it.
                super.removeTextChangedListener(watcher);
                listenerShelf.add(watcher);
            }
            mListeners.clear();
            mListeners = null;
        }
    }

    public void restoreChangedListeners() {
        for (TextWatcher shelved : listenerShelf) {
            // Goes through the overridden add, so each watcher is listed in mListeners again;
            // shelving twice before restoring adds both batches.
            addTextChangedListener(shelved);
        }

        listenerShelf.clear();
    }
}
