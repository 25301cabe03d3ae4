package com.renmetor.memoryclean;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends VerticalViewPager.OnPageChangeListener {
}
