/*
 * Stand-in for the SwipeRevealLayout library's ViewBinderHelper, written from this app's adapters:
 * remembers, per row id, whether a recycled SwipeRevealLayout is open, restores that state when a
 * layout is bound to an id, keeps only one row open when asked to, and saves/restores the open ids
 * in a Bundle.
 */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewBinderHelper {

    private static final String BUNDLE_KEY = "ViewBinderHelper.openIds";
    private final Map<String, Boolean> states = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, final String id) {
        // a recycled layout leaves the id it was bound to before
        Iterator<SwipeRevealLayout> it = layouts.values().iterator();
        while (it.hasNext()) {
            if (it.next() == layout) it.remove();
        }
        layouts.put(id, layout);
        layout.stateListener = null;
        if (Boolean.TRUE.equals(states.get(id))) layout.open(false);
        else layout.close(false);
        layout.stateListener = new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean opened) {
                states.put(id, opened);
                if (opened && openOnlyOne) closeOthers(id);
            }
        };
    }

    private void closeOthers(String id) {
        for (Map.Entry<String, Boolean> e : states.entrySet()) {
            if (!e.getKey().equals(id)) e.setValue(false);
        }
        for (Map.Entry<String, SwipeRevealLayout> e : layouts.entrySet()) {
            if (!e.getKey().equals(id) && e.getValue().isOpened()) e.getValue().close(true);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState == null) return;
        ArrayList<String> open = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : states.entrySet()) {
            if (e.getValue()) open.add(e.getKey());
        }
        outState.putStringArrayList(BUNDLE_KEY, open);
    }

    public void restoreStates(Bundle inState) {
        if (inState == null || !inState.containsKey(BUNDLE_KEY)) return;
        states.clear();
        for (String id : inState.getStringArrayList(BUNDLE_KEY)) states.put(id, true);
    }
}
