// Stand-in for Login with Amazon's RequestContext (com.amazon.identity.auth.device.api.workflow):
// holds the app's AuthorizeListeners; an authorization's answer reaches them on the main thread,
// or at onResume() when the app comes back before that.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RequestContext {
    private final Context context;
    private final List<AuthorizeListener> listeners = new ArrayList<>();
    private final List<Consumer<AuthorizeListener>> pending = new ArrayList<>();

    private RequestContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        deliver();
    }

    public Context getContext() {
        return context;
    }

    /** Not in the library's API: queues an authorization answer for this context's listeners. */
    public void answer(Consumer<AuthorizeListener> answer) {
        synchronized (pending) {
            pending.add(answer);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        List<Consumer<AuthorizeListener>> answers;
        synchronized (pending) {
            answers = new ArrayList<>(pending);
            pending.clear();
        }
        for (Consumer<AuthorizeListener> answer : answers) {
            for (AuthorizeListener listener : new ArrayList<>(listeners)) {
                answer.accept(listener);
            }
        }
    }
}
