package com.lanrolix.duoduo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that loads its data once, the first time its view exists while it is shown to the
 * user (pages of a ViewPager load when they are selected).
 */
public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    private boolean loaded;

    public abstract int getLayout();

    public abstract void initViews(View view);

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    private void lazyLoad() {
        if (viewCreated && getUserVisibleHint() && !loaded) {
            loaded = true;
            loadData();
        }
    }
}
