/*
 * Base for fragments that inflate the layout id a subclass returns and then set themselves up in
 * two hooks. onAttach keeps the context and host activity, onCreateView inflates and keeps
 * rootView, and onViewCreated runs initView before initData, so data loading can use views that
 * initView already looked up.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

// The screens' fragment base: inflates getLayoutId(), then initView() and initData().
public abstract class BaseFragment extends Fragment {
    public Context context;
    public Activity activity;
    public View rootView;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    /**
     * Works only once onCreateView has set rootView; called earlier it throws a
     * NullPointerException.
     */
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }
}
