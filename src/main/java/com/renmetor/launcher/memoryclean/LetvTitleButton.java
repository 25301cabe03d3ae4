/*
 * A title button that shows an icon beside its label only when a drawable is set, and swaps that
 * icon between the normal and focused drawables as focus changes. Both drawables come from
 * TitleButtonBase.
 */
package com.renmetor.launcher.memoryclean;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;

public class LetvTitleButton extends TitleButtonBase {
    
    public LetvTitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected final void updateLayout() {
        TextView label = (TextView) this.findViewById(R.id.label);
        ImageView img = (ImageView) this.findViewById(R.id.img);
        LinearLayout container = ((LinearLayout) label.getParent());
        
        // With neither drawable set, the icon is removed and the label loses its left padding;
        // otherwise the icon is shown and the label sits 16 px to its right.
        if (this.normalDrawable == null && this.focusedDrawable == null) {
            container.setGravity(Gravity.CENTER);
            img.setVisibility(View.GONE);
            label.setPadding(0, 0, 0, 0);
        } else {
            container.setGravity(Gravity.CENTER);
            img.setVisibility(View.VISIBLE);
            label.setPadding(16, 0, 0, 0);
        }
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        ImageView img = (ImageView) this.findViewById(R.id.img);
        // If only one drawable is set, the state without one clears the icon, because a null
        // drawable is passed through.
        if (gainFocus) {
            img.setImageDrawable(this.focusedDrawable);
        } else {
            img.setImageDrawable(this.normalDrawable);
        }
        // The icon is swapped before the super call, so the base class handles focus with the new
        // image already in place.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
}
