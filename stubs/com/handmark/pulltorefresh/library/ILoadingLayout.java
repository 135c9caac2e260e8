// Stand-in for PullToRefresh's ILoadingLayout: the labels a refresh header or footer shows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);
}
