package com.renmetor.memoryclean;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager. The pager asks for every page when the adapter is
 * set: instantiateItem adds the page view to the container and returns the object that stands
 * for it; destroyItem removes it again when the adapter is replaced.
 */
public abstract class VerticalViewPagerAdapter {

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);
}
