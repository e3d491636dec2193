/*
 * Second home page where four poster views share one focus border. initView finds the border and
 * the posters and registers this fragment as each poster's focus listener; whenever a poster gains
 * focus, the border is shown and fitted to it.
 */
package app.home;

import android.view.View;

import com.garmerio.video.R;
import com.garmerio.video.view.FlyBorderView;

/**
 * 首页第二页: 海报位与跟随焦点的边框
 */
public class SecondHomeFragment extends BaseFragment implements View.OnFocusChangeListener {

    public FlyBorderView focusBorder;
    public View[] posterViews;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_second_home;
    }

    @Override
    public void initView() {
        focusBorder = (FlyBorderView) findView(R.id.focus_border);
        posterViews = new View[]{findView(R.id.iv_poster_1), findView(R.id.iv_poster_2),
                findView(R.id.iv_poster_3), findView(R.id.iv_poster_4)};
        for (View poster : posterViews) {
            poster.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored; the next poster to gain focus moves the border.
        if (hasFocus) {
            focusBorder.setVisibility(View.VISIBLE);
            focusBorder.fitToView(v, 1.0f);
        }
    }
}
