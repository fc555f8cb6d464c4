// Stand-in for BGABanner (cn.bingoogolapple.bgabanner): a RelativeLayout around an androidx ViewPager, one page per model.
package cn.bingoogolapple.bgabanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends RelativeLayout {
    private final ViewPager viewPager;
    private final List<View> pages = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private Adapter adapter;
    private View enterView;
    private View skipView;

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateGuideViews(position);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /** One page inflated from layoutResId per model, filled by the adapter. */
    public void setData(int layoutResId, List<?> models, List<String> tips) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            views.add(LayoutInflater.from(getContext()).inflate(layoutResId, viewPager, false));
        }
        show(views, models);
    }

    /** One ImageView page per drawable, decoded within the given size. */
    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, int... drawableResIds) {
        List<View> views = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int resId : drawableResIds) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(scaleType);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);
            options.inSampleSize = Math.max(1, Math.max(options.outWidth / size.maxWidth, options.outHeight / size.maxHeight));
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
            if (bitmap != null) image.setImageBitmap(bitmap);
            else image.setImageResource(resId);
            views.add(image);
            ids.add(resId);
        }
        show(views, ids);
    }

    /** Enter shows on the last page, skip on the others; both views belong to the Activity's layout. */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, GuideDelegate delegate) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            enterView = enterResId == 0 ? null : activity.findViewById(enterResId);
            skipView = skipResId == 0 ? null : activity.findViewById(skipResId);
        }
        OnClickListener click = v -> {
            if (delegate != null) delegate.onClickEnterOrSkip();
        };
        if (enterView != null) enterView.setOnClickListener(click);
        if (skipView != null) skipView.setOnClickListener(click);
        updateGuideViews(viewPager.getCurrentItem());
    }


    @SuppressWarnings("unchecked")
    private void show(List<View> views, List<?> data) {
        pages.clear();
        pages.addAll(views);
        models = data;
        // The adapter fills pages only here, so in this stub an adapter set after setData never
        // runs; BGABanner instead fills each page when the pager instantiates it.
        if (adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                adapter.fillBannerItem(this, pages.get(i), models.get(i), i);
            }
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // There is one page per item here, with no wraparound or auto-play, unlike
                // BGABanner, which loops and auto-plays by default.
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        updateGuideViews(0);
    }

    private void updateGuideViews(int position) {
        boolean last = position >= pages.size() - 1;
        if (enterView != null) enterView.setVisibility(last ? VISIBLE : GONE);
        if (skipView != null) skipView.setVisibility(last ? GONE : VISIBLE);
    }
}
