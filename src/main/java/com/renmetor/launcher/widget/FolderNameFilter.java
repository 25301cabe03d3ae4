package com.renmetor.launcher.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.app.AppTipsView;
import com.renmetor.launcher.util.QSPToast;

class FolderNameFilter implements InputFilter {
    // 包装外部 AppTipsView 类的一个引用
    final AppTipsView tipsView;
    
    FolderNameFilter(AppTipsView tipsView) {
        super();
        this.tipsView = tipsView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // Only insertions (dstart == dend) are checked. An insertion pushing the name past 12
        // characters is dropped whole: 10 existing plus 3 typed rejects all 3.
        if (dend == dstart) {
            if (source.length() + dest.toString().length() > AppTipsView.MAX_FOLDER_NAME_LENGTH) {
                QSPToast.makeText(
                        tipsView.getContext(),
                                R.string.max_folder_name_length, 0).show();
                source = "";
            }
        }
        return source;
    }
}
