/*
 * Tips bar of the app screen: it shows a label for the current move, edit, uninstall or new-folder
 * mode and, inside a folder, an editable folder name. init inflates the layout and attaches focus
 * and key listeners plus a length filter to the name field. onAttachedToWindow looks up the focus
 * frame, folder view and app list from the root view, so the listener paths need the view to be
 * attached first. Focusing the name stores it in mTempText; losing focus checks the edit against
 * that saved text and, if the name is new, non-blank and not used by another folder, passes it to
 * the folder view.
 */
package com.renmetor.launcher.desktop.app;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.R;
import com.renmetor.launcher.util.MoveController.Mode;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.launcher.widget.FolderPagedView;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.widget.ToastUtil;

import java.util.List;

public class AppTipsView extends LinearLayout implements View.OnFocusChangeListener, View.OnKeyListener {
    /** Longest folder name, in characters. */
    public static final int MAX_FOLDER_NAME_LENGTH = 12;

    private EditText mFolderNameView;
    private FolderPagedView mFolderPagedView;
    private AppsCustomizePagedView mAppPagedView;
    private FocusView mFocusView;
    private LinearLayout mTitleLayout;
    private TextView mTipsLeft,mTipsRight;  
    /**
     * Name the field held when it last gained focus. On blur the handler compares against it to
     * restore or accept the edit.
     */
    private String mTempText = "";

    public AppTipsView(Context context) {
        this(context, null);
    }

    public AppTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AppTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditText getFolderNameView() {
        return mFolderNameView;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These lookups go through the root view, so they only find their targets once this view
        // is in a window; the key and focus handlers use the results.
        mFocusView=(FocusView) getRootView().findViewById(R.id.focus_view);
        mFolderPagedView=(FolderPagedView) getRootView().findViewById(R.id.folderpagerview);
        mAppPagedView=(AppsCustomizePagedView)getRootView().findViewById(R.id.vericalTabHost);
    }

    private void init() {
        inflate(getContext(), R.layout.appstips_container, this);
        mFolderNameView = (EditText) findViewById(R.id.folder_name);
        mTitleLayout = (LinearLayout) findViewById(R.id.tips_layout);
        mTipsLeft=(TextView) findViewById(R.id.tips_left);
        mTipsRight=(TextView) findViewById(R.id.tips_right);
        mFolderNameView.setOnFocusChangeListener(this);
        mFolderNameView.setOnKeyListener(this);
        mFolderNameView.setFilters(new InputFilter[] { new FolderNameFilter() });
     }

    /**
     * The right tip is always the menu hint. MODE_NORMAL hides the mode label, and a mode not
     * listed here leaves its visibility unchanged.
     */
    public void show(Mode mode,boolean isInfolder,String title) {
        setVisibility(VISIBLE); 
        mTipsRight.setText(R.string.menu_tips);
        if(Mode.MODE_MOVE == mode){
            mTitleLayout.setVisibility(VISIBLE);
            mTipsLeft.setText(R.string.ctrl_mode_move);                           
        }else if(mode == Mode.MODE_EDIT){
            mTitleLayout.setVisibility(View.VISIBLE);
            mTipsLeft.setText(R.string.ctrl_mode_edit);
        }else if(mode==Mode.MODE_UNINSTALL){
            mTitleLayout.setVisibility(View.VISIBLE);
            mTipsLeft.setText(R.string.ctrl_mode_uninstall);
        }else if(Mode.MODE_NEW_FOLDER==mode){
            // new_folder_tips is formatted with title as its argument.
            mTipsLeft.setText(getResources().getString(R.string.new_folder_tips,title));
            mTitleLayout.setVisibility(View.VISIBLE);
        }else if(Mode.MODE_NORMAL==mode){
            mTitleLayout.setVisibility(View.GONE);
        }
        // The name field is shown only when the tips belong to an open folder.
        if(isInfolder) 
            mFolderNameView.setVisibility(VISIBLE);
        else 
            mFolderNameView.setVisibility(GONE);
        
    }

    public void hide() {
        setVisibility(GONE); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled=false;
        final int action = event.getAction();
        // Consumes DPAD_LEFT when the cursor is at position 0, so focus does not leave the field
        // to the left.
        if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView && keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && ((TextView) v).getSelectionStart() == 0) {
            return true;
        }
        if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pressed in the name field closes the folder view instead of going to the field.
            mFolderPagedView.hide(false);
            return true;
        }
        if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // If the name saved at focus contains the default folder-name text, the field is
            // cleared so a new name can be typed. DPAD_CENTER is consumed either way.
            if(mTempText.contains(getResources().getString(R.string.folder_name))){
                mFolderNameView.setText("");
            }
            return true;
        }
        // Any other key returns false, so the EditText handles it normally.
        return handled;
    }
    
    public void setFolderNameFocusable(boolean focusable){
        mFolderNameView.setFocusable(focusable);
    }
    
    public void setFolderName(String text,int resId){
        if(text!=null)
            mFolderNameView.setText(text);
        mFolderNameView.setBackgroundResource(resId);
    }
    
    public void setRecomendFolderName(int color,boolean focusable){
        mFolderNameView.setTextColor(color);      
        mFolderNameView.setFocusable(focusable);
    }
    
    
    public void showBackToHomeTips(){
        mFolderNameView.setText(R.string.back_to_home_tips);
        mFolderNameView.setBackgroundResource(R.drawable.focus);
        mTipsLeft.setText(R.string.click_to_rename);	 
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String folderNameValue=mFolderNameView.getText().toString();
        if(hasFocus){
            mTempText =folderNameValue;
            mFocusView.showFolderNameFocus();
            mFocusView.setAnthorView(mFolderNameView);
        }else{
            // A blank name restores the saved name and shows a toast; nothing is passed on.
            if(folderNameValue.trim().isEmpty()){
                mFolderNameView.setText(mTempText); 
                ToastUtil.makeText(getContext(), R.string.folder_name_empty, Toast.LENGTH_LONG).show(); 
            }else if(isFolderNameExist(folderNameValue)){
                // The name belongs to another folder: only a toast is shown, and the typed text
                // stays in the field without being applied.
                ToastUtil.makeText(getContext(), getResources().getString(R.string.folder_name_exist,folderNameValue), Toast.LENGTH_LONG).show();
            }else if(!mTempText.equals(folderNameValue)){
                // Only a changed name reaches the folder view.
                mFolderPagedView.handleFolderNameChange(folderNameValue);
            }else {
                mFolderNameView.setText(mTempText);
            }            
        }
    }
    
    private boolean isFolderNameExist(String text){
        boolean existFlag=false;
        List<AppInfo> infos=mAppPagedView.getAppsList();
        for(AppInfo info:infos){
            // item type 2 is a folder
            if(info.itemType==2 && text.equals(info.title) && !text.equals(mTempText)){
                existFlag=true;
                break;
            }
        }
        return existFlag;
    }
    
    public void setLeftTipsText(CharSequence text){
        if(text!=null)
            mTipsLeft.setText(text);
    }
    
    /**
     * Checks every edit that adds text, counting the characters it replaces. If the new length
     * would pass 12, the whole edit is rejected. For example, 10 existing characters plus 3
     * pasted gives 13, so nothing is added.
     */
    class FolderNameFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, 
                int start, int end,
                Spanned dest, 
                int dstart, int dend) {
            // Pure deletions have end == start and pass through unchanged.
            if(end>start){
                CharSequence text=dest.toString();
                // Length after the edit is the inserted characters plus the current length minus
                // the replaced range. For example, selecting 2 of 12 characters and typing 1 gives
                // 1 + 12 - 2 = 11, which is allowed.
                int resultCount=(end-start)+text.length()-(dend-dstart);
                if (resultCount>MAX_FOLDER_NAME_LENGTH) {
                    ToastUtil.makeText(getContext(), R.string.folder_name_too_long, Toast.LENGTH_SHORT).show(); 
                    // Returning the replaced slice of dest keeps the text exactly as it was.
                    source = dest.subSequence(dstart, dend);
                } 
            }
            return source;
        }
    }
}
