/*
 * Stand-in for the auto-loadmore library's AutoLoadMoreConfig (me.solidev.loadmore), written from
 * this app's callers: names the footer layouts AutoLoadMoreAdapter shows while more rows load and
 * once the list is complete. Built with Builder().loadingView(id).loadFinishView(id).create().
 */
package me.solidev.loadmore;

public class AutoLoadMoreConfig {

    final int loadingView, loadFinishView;

    private AutoLoadMoreConfig(Builder b) {
        loadingView = b.loadingView;
        loadFinishView = b.loadFinishView;
    }

    public static class Builder {
        private int loadingView, loadFinishView;

        public Builder loadingView(int layoutRes) {
            loadingView = layoutRes;
            return this;
        }

        public Builder loadFinishView(int layoutRes) {
            loadFinishView = layoutRes;
            return this;
        }

        public AutoLoadMoreConfig create() {
            return new AutoLoadMoreConfig(this);
        }
    }
}
