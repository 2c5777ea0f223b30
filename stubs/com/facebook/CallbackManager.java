/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity hands its onActivityResult to it,
 * and it passes the result of the request code a handler was registered for (the LoginManager
 * stand-in registers the login's) to that handler.
 */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

    /** Returns true when the result belonged to a registered request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Plumbing of the stand-ins: LoginManager registers its result handler here. */
    final class Impl implements CallbackManager {
        public interface ResultHandler {
            void onResult(int resultCode, Intent data);
        }

        private final SparseArray<ResultHandler> handlers = new SparseArray<>();

        public void register(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler h = handlers.get(requestCode);
            if (h == null) return false;
            h.onResult(resultCode, data);
            return true;
        }
    }
}
