/*
 * Runs suggestion requests on a dedicated handler thread and passes the results back through the
 * input method's suggestion callbacks. postUpdate and postFinish both go through dispatch. While
 * the dispatcher is enabled, dispatch feeds the composer into the shared dictionary state and
 * posts a message that carries a listener. handleMessage then asks the input method to produce
 * suggestions for that listener. A finish request turns the dispatcher off once it has delivered,
 * so enable() must run again before later requests have any effect.
 */
package com.android.inputmethod.latin.suggestions;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.inputmethod.compat.LooperCompat;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestionCallbacks;
import com.android.inputmethod.latin.WordComposer;

public class SuggestionDispatcher implements Handler.Callback {
    private static final int MSG_DISPATCH = 1;
    public static final SuggestionDispatcher NO_OP = new SuggestionDispatcher() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }

        @Override
        public void enable() {}

        @Override
        public void disable() {}

        @Override
        public void postUpdate(WordComposer wordComposer, int sessionId) {}

        @Override
        public void postFinish(WordComposer wordComposer, int sessionId) {}

        @Override
        public void sendCallback(int what, int sessionId, SuggestionCallbacks.SuggestionListener callback) {}

        @Override
        public void cancelPending() {}
    };
    /**
     * Guarded by lock when set through enable, disable and dispatch. While it is false, every post
     * is dropped.
     */
    private boolean enabled;
    final Handler handler;
    private final Object lock;
    final LatinIME ime;
    final DictionaryState state;

    /**
     * Used only by NO_OP. It leaves handler null, so quitLooper and isEnabled are the only members
     * not replaced by no-op overrides.
     */
    private SuggestionDispatcher() {
        lock = new Object();
        handler = null;
        ime = null;
        state = null;
    }

    /**
     * Starts a new background thread for each instance. quitLooper must be called to stop it.
     */
    public SuggestionDispatcher(LatinIME ime, DictionaryState state) {
        lock = new Object();
        HandlerThread handlerThread = new HandlerThread(SuggestionDispatcher.class.getSimpleName());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.ime = ime;
        this.state = state;
    }

    public void cancelPending() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public void quitLooper() {
        LooperCompat.quit(this.handler.getLooper());
    }

    public boolean handleMessage(Message msg) {
        // arg1 carries the request kind (2 update, 3 finish) and arg2 the session id.
        if (msg.what == MSG_DISPATCH) {
            this.ime.handleSuggestions(msg.arg1, msg.arg2, (SuggestionCallbacks.SuggestionListener) msg.obj);
        }
        return true;
    }

    public void enable() {
        synchronized (this.lock) {
            this.enabled = true;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The dictionary is updated under the lock before the message is queued, so each request sees
     * the composer state from the moment it was posted.
     */
    private void dispatch(WordComposer composer, int sessionId, boolean finishInput) {
        synchronized (this.lock) {
            if (!this.enabled) {
                return;
            }
            this.state.dictionary.update(composer);
            sendCallback(finishInput ? 3 : 2, sessionId, new SuggestionCallbacks.SuggestionListener() {
                public void onSuggestions(SuggestedWords suggestions) {
                    // An empty result is replaced by the state's default suggestions, so the
                    // callbacks always receive a list.
                    if (suggestions.isEmpty()) {
                        suggestions = SuggestionDispatcher.this.state.defaultSuggestions;
                    }
                    SuggestionDispatcher.this.ime.suggestionCallbacks.update(suggestions, finishInput);
                    // After the final delivery the dispatcher turns itself off, so stray updates
                    // after finishing are ignored until enable() is called.
                    if (finishInput) {
                        SuggestionDispatcher.this.enabled = false;
                        SuggestionDispatcher.this.ime.suggestionCallbacks.finish(suggestions);
                    }
                }
            });
        }
    }

    public void postUpdate(WordComposer composer, int sessionId) {
        dispatch(composer, sessionId, false);
    }

    public void disable() {
        synchronized (this.lock) {
            this.enabled = false;
        }
    }

    public void postFinish(WordComposer composer, int sessionId) {
        dispatch(composer, sessionId, true);
    }

    /**
     * what and sessionId travel in arg1 and arg2, and the listener travels as the message object.
     */
    public void sendCallback(int what, int sessionId, SuggestionCallbacks.SuggestionListener callback) {
        this.handler.obtainMessage(MSG_DISPATCH, what, sessionId, callback).sendToTarget();
    }
}
