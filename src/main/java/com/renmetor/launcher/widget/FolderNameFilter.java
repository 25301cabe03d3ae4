package com.renmetor.launcher.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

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
        // Edits that add text are checked, counting any replaced characters. An insertion pushing the name past 12
        // characters is dropped whole: 10 existing plus 3 typed rejects all 3.
        if (end > start) {
            if ((end - start) + dest.length() - (dend - dstart) > AppTipsView.MAX_FOLDER_NAME_LENGTH) {
                QSPToast.makeText(
                        tipsView.getContext(),
                                R.string.max_folder_name_length, Toast.LENGTH_SHORT).show();
                source = dest.subSequence(dstart, dend);
            }
        }
        return source;
    }
}
