package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.altetro.alibs.debug.Logx;
import com.altetro.live.FavoriteManager;
import com.altetro.live.data.ChannelData;

/**
 * Favourite row of the play menu: an off/on switcher for the channel that is playing. Value 1
 * means the channel is a favourite. Stepping the switcher adds or removes the current channel in
 * FavoriteManager; updateFavorite only loads the state for display.
 */
public class FavoriteSwitcherLayout extends MenuSwitcher implements MenuSwitcher.OnSettingChangedListener {
	private static final String TAG = FavoriteSwitcherLayout.class.getSimpleName();

	public FavoriteSwitcherLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FavoriteSwitcherLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnSettingChangedListener(this);
	}

	/**
	 * @param addable true when the channel is not a favourite yet (shows off), false when it is
	 *                (shows on)
	 */
	public void updateFavorite(boolean addable) {
		setValue(addable ? 0 : 1);
	}

	@Override
	public void onSettingChanged(View view, int index) {
		ChannelData channelData = AChannelsManager.getInstance().getCurrentChannel();
		if (channelData == null) {
			Logx.w(TAG, "no current channel");
			return;
		}
		FavoriteManager fm = FavoriteManager.getInstance();
		if (index == 1) {
			fm.add(channelData.getEname());
		} else {
			fm.remove(channelData.getEname());
		}
	}
}
