/*
 * Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), written from this
 * app's callers (InboxAdapter, ArchiveAdapter, SearchAdapter and their row layouts): a layout of two
 * children, the secondary view (first child, e.g. delete_layout) and the main view (last child,
 * e.g. front_layout). A horizontal swipe slides the main view aside to reveal the secondary view;
 * on release it settles open or closed. Attributes (res/values/attrs_stubs.xml): app:dragEdge
 * left|right (default right), app:mode normal|same_level (default normal).
 */
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.syvonex.R;

public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset: 0 closed .. 1 fully open */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /** Lets ViewBinderHelper follow the state beside the caller's SwipeListener. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout view, boolean opened);
    }

    private static final int DRAG_EDGE_LEFT = 1;
    private static final int MODE_SAME_LEVEL = 1;

    private final int dragEdge, mode, touchSlop, minFlingVelocity;
    private SwipeListener swipeListener;
    StateListener stateListener;
    private boolean opened, dragging;
    private float offset, downX, downY, startOffset;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout);
        dragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragEdge, 2);
        mode = a.getInt(R.styleable.SwipeRevealLayout_mode, 0);
        a.recycle();
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /** The main view's translation when open: the secondary view's width, away from the drag edge. */
    private float openOffset() {
        View s = secondaryView();
        int w = s == null ? 0 : s.getWidth();
        // This stub handles any dragEdge other than left as right, while the library also offers
        // top and bottom edges that slide the main view vertically.
        return dragEdge == DRAG_EDGE_LEFT ? w : -w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            w = Math.max(w, c.getMeasuredWidth());
            h = Math.max(h, c.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
        // children that match the parent get its final size
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            LayoutParams lp = c.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                c.measure(lp.width == LayoutParams.MATCH_PARENT
                                ? MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(c.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        lp.height == LayoutParams.MATCH_PARENT
                                ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(c.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View main = mainView();
        if (main == null) return;
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        View s = secondaryView();
        if (s != null) {
            int sw = s.getMeasuredWidth();
            int left;
            if (dragEdge == DRAG_EDGE_LEFT) left = mode == MODE_SAME_LEVEL ? -sw : 0;
            else left = mode == MODE_SAME_LEVEL ? width : width - sw;
            s.layout(left, 0, left + sw, s.getMeasuredHeight());
        }
        if (animator == null && !dragging) applyOffset(opened ? openOffset() : 0);
    }

    private void applyOffset(float o) {
        offset = o;
        mainView().setTranslationX(o);
        View s = secondaryView();
        if (s != null && mode == MODE_SAME_LEVEL) s.setTranslationX(o);
        float full = Math.abs(openOffset());
        if (swipeListener != null && full > 0) swipeListener.onSlide(this, Math.abs(o) / full);
    }

    private void settle(final boolean open, boolean animation) {
        if (animator != null) animator.cancel();
        animator = null;
        if (getChildCount() == 0) return;
        float target = open ? openOffset() : 0;
        if (!animation || offset == target) {
            applyOffset(target);
            setState(open);
            return;
        }
        final ValueAnimator a = ValueAnimator.ofFloat(offset, target);
        a.setDuration(200);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                applyOffset((Float) va.getAnimatedValue());
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator an) {
                if (animator == a) {
                    animator = null;
                    setState(open);
                }
            }
        });
        animator = a;
        a.start();
    }

    private void setState(boolean open) {
        if (opened == open) return;
        opened = open;
        if (stateListener != null) stateListener.onStateChanged(this, open);
        if (swipeListener != null) {
            if (open) swipeListener.onOpened(this);
            else swipeListener.onClosed(this);
        }
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            if (animator != null) animator.cancel();
            animator = null;
            startOffset = offset;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return false;
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return super.onTouchEvent(ev);
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    float open = openOffset();
                    float o = startOffset + ev.getX() - downX;
                    applyOffset(open < 0 ? Math.max(open, Math.min(0, o)) : Math.min(open, Math.max(0, o)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float v = velocityTracker.getXVelocity();
                    float open = openOffset();
                    boolean toOpen;
                    if (Math.abs(v) > minFlingVelocity) toOpen = (v < 0) == (open < 0);
                    else toOpen = Math.abs(offset) > Math.abs(open) / 2;
                    settle(toOpen, true);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
        }
        return true;
    }
}
