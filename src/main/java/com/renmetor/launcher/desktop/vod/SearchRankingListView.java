/*
 * A ranking panel with a row of six category title TextViews above a SearchRankingView list, plus
 * a FocusView that highlights the current title. D-pad left and right move between the titles: the
 * panel swaps each title's left icon and text colour and re-anchors the FocusView. Up or back
 * leaves the panel through the SearchRankingListener, whose isAnimationEnd check holds back most
 * actions while it returns false. mFoucues remembers the last title across visits. Clicks and
 * focus changes are deferred through a main-looper Handler, which loads list index 0 to 5 in title
 * order.
 */
package com.renmetor.launcher.desktop.vod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmetor.launcher.R;
import com.renmetor.launcher.widget.FocusView;

import java.lang.ref.WeakReference;

/**VOD主界面上的搜索排行ListView**/
public class SearchRankingListView extends FrameLayout implements View.OnClickListener,View.OnFocusChangeListener,SearchResultGrid.SelectionChangedListener
{
    private TextView mTxtHotSearch;
    private TextView mTxtMovie;
    private TextView mTxtSoapOpera;
    private TextView mTxtAnime;
    private TextView mTxtVariety;
    private TextView mTxtYouLike;
    private SearchRankingView mHotSearchView;
    /**
     * The remembered title. It stays null until first set, and getFouces, updateFouces and
     * initFoucesView then fall back to mTxtHotSearch. It is kept after leaving so the next entry
     * can restore it, and in touch mode onKeyBack compares against it instead of real focus.
     */
    private View mFoucues = null;
    private FocusView mRankingFocusView;
    private SearchRankingListener mSearchRankingListener;
    /**
     * Message code for a deferred click: first sent after 50 ms, then resent every 250 ms while
     * the listener reports its animation unfinished.
     */
    private static final int CLICK_MESSAGE = 0;
    /**
     * Message code for a focus change: arg1 carries the focused title's view id, and the message
     * is handled after 500 ms.
     */
    private static final int FOCUS_MESSAGE = 1;
    // 处理进入详细排行长列表，清焦点等操作

    private EventHandler mHandler;
    private Context mContext;

    public SearchRankingListView(Context context){
        this(context, null);
    }

    public SearchRankingListView(Context context, AttributeSet as){
        this(context, as, 0);
    }

    public SearchRankingListView(Context context, AttributeSet as, int defStyle){
        super(context, as, defStyle);
        mContext = context;
        init();
    }

    private void init(){
        // The findViewById lookups below depend on this inflated layout containing all of those
        // ids; a missing one would fail on the setOnClickListener that follows it.
        LayoutInflater.from(getContext()).inflate(2130903183, this);
        mTxtHotSearch = (TextView) findViewById(R.id.hot_search_text);
        mTxtHotSearch.setOnClickListener(this);
        mTxtMovie = (TextView) findViewById(R.id.rating_movie);
        mTxtMovie.setOnClickListener(this);
        mTxtSoapOpera = (TextView) findViewById(R.id.rating_soap_opera);
        mTxtSoapOpera.setOnClickListener(this);
        mTxtAnime = (TextView) findViewById(R.id.rating_anime);
        mTxtAnime.setOnClickListener(this);
        mTxtVariety = (TextView) findViewById(R.id.rating_variety);
        mTxtVariety.setOnClickListener(this);
        mTxtYouLike = (TextView) findViewById(R.id.rating_you_like);
        mTxtYouLike.setOnClickListener(this);

        mHotSearchView = (SearchRankingView) findViewById(R.id.ranking_list);
        mHotSearchView.setListener(this);

        mRankingFocusView = (FocusView) findViewById(R.id.ranking_list_focus_view);
        // Registers this view's onFocusChange on all six titles. setFocusListener is public, so a
        // caller that replaces it also stops the delayed list loading on focus.
        setFocusListener(this);
        // A move out of the list is handled like the back key. While the list holds focus, that
        // resets its selection and returns focus to the remembered title.
        mHotSearchView.setMoveListener(new SearchRankingView.MoveListener() {
            @Override
            public void move() {
                onKeyBack();
            }
        });
        // The Handler runs on the main looper because its messages restyle views and reload the
        // list.
        mHandler = new EventHandler(mContext.getMainLooper(),mContext);
    }
    @Override
    public void setOnHoverListener(android.view.View.OnHoverListener l) {
        // The same listener goes to the inner list as well as to this frame, so both report hover
        // events.
        mHotSearchView.setOnHoverListener(l);
        super.setOnHoverListener(l);
    }
       
    public void setFocusListener(View.OnFocusChangeListener listener){
        mTxtHotSearch.setOnFocusChangeListener(listener);
        mTxtMovie.setOnFocusChangeListener(listener);
        mTxtSoapOpera.setOnFocusChangeListener(listener);
        mTxtAnime.setOnFocusChangeListener(listener);
        mTxtVariety.setOnFocusChangeListener(listener);
        mTxtYouLike.setOnFocusChangeListener(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        int keyCode = event.getKeyCode();

        // Only ACTION_DOWN is intercepted; key-up events and unlisted keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) 
            {   
                case KeyEvent.KEYCODE_DPAD_UP:
                    // While the host animation is still running, up is swallowed so focus cannot
                    // leave mid-animation.
                    if(mSearchRankingListener != null && !mSearchRankingListener.isAnimationEnd()){
                        return true;
                    }
                    // Up from any title records that title as mFoucues and leaves the panel. The
                    // key is consumed even if exitRankingList skips its work.
                    if(mTxtHotSearch.hasFocus()){
                        handleUPKeyDown(mTxtHotSearch);
                        return  true ;
                    }else if (mTxtMovie.hasFocus()){
                        handleUPKeyDown(mTxtMovie);
                        return  true ;
                    }else if (mTxtSoapOpera.hasFocus()){
                        handleUPKeyDown(mTxtSoapOpera);
                        return  true;
                    }else if (mTxtAnime.hasFocus()){
                        handleUPKeyDown(mTxtAnime);
                        return  true ;
                    }else if (mTxtVariety.hasFocus()){
                        handleUPKeyDown(mTxtVariety);
                        return  true ;
                    }else if (mTxtYouLike.hasFocus()){
                        handleUPKeyDown(mTxtYouLike);
                        return  true ;
                    }
                    break;

                // Hot search is leftmost, so left there is consumed without moving. Otherwise the
                // old title gets the icon clearTitleFocus uses for it and the new one gets the
                // icon setTitleFocus uses. For example, movie to hot search sets 2130837807 on
                // movie and 2130837808 on hot search.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(mTxtHotSearch.hasFocus()){
                        return  true ;
                    }else if (mTxtMovie.hasFocus()){
                        setViewDrawableLeft(mTxtMovie,2130837807);
                        handleMoveUI(mTxtMovie,mTxtHotSearch);
                        setViewDrawableLeft(mTxtHotSearch,2130837808);
                        return  true ;
                    }else if (mTxtSoapOpera.hasFocus()){
                        setViewDrawableLeft(mTxtSoapOpera,2130837811);
                        handleMoveUI(mTxtSoapOpera,mTxtMovie);
                        setViewDrawableLeft(mTxtMovie,2130837806);
                        return  true;
                    }else if (mTxtAnime.hasFocus()){
                        setViewDrawableLeft(mTxtAnime,2130837800);
                        handleMoveUI(mTxtAnime,mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera,2130837810);
                        return  true ;
                    }else if (mTxtVariety.hasFocus()){
                        setViewDrawableLeft(mTxtVariety,2130837814);
                        handleMoveUI(mTxtVariety,mTxtAnime);
                        setViewDrawableLeft(mTxtAnime,2130837799);
                        return  true ;
                    }else if (mTxtYouLike.hasFocus()){
                        setViewDrawableLeft(mTxtYouLike,2130837805);
                        handleMoveUI(mTxtYouLike,mTxtVariety);
                        setViewDrawableLeft(mTxtVariety,2130837813);
                        return  true ;
                    }
                    break;

								 
					// Down is not consumed. It only sets the FocusView background that
					// clearRankingFocus also uses, then breaks so super performs the normal focus
					// search.
					case KeyEvent.KEYCODE_DPAD_DOWN: 
						if (	mTxtHotSearch.hasFocus()
							 || mTxtMovie.hasFocus()
							 || mTxtSoapOpera.hasFocus()
							 || mTxtAnime.hasFocus()
							 || mTxtVariety.hasFocus()
							 || mTxtYouLike.hasFocus() ) 
						{
							mRankingFocusView.setBackgroundResource(2130837812);
						}
						break;
				 

                // Mirrors the left case; mTxtYouLike is rightmost and consumes the key without
                // moving.
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    if(mTxtHotSearch.hasFocus()){
                        setViewDrawableLeft(mTxtHotSearch,2130837809);
                        handleMoveUI(mTxtHotSearch,mTxtMovie);
                        setViewDrawableLeft(mTxtMovie,2130837806);
                        return true ;
                    }else if (mTxtMovie.hasFocus()){
                        setViewDrawableLeft(mTxtMovie,2130837807);
                        handleMoveUI(mTxtMovie,mTxtSoapOpera);
                        setViewDrawableLeft(mTxtSoapOpera,2130837810);
                        return true;
                    }else if (mTxtSoapOpera.hasFocus()){
                        setViewDrawableLeft(mTxtSoapOpera,2130837811);
                        handleMoveUI(mTxtSoapOpera,mTxtAnime);
                        setViewDrawableLeft(mTxtAnime,2130837799);
                        return true ;
                    }else if (mTxtAnime.hasFocus()){
                        setViewDrawableLeft(mTxtAnime,2130837800);
                        handleMoveUI(mTxtAnime,mTxtVariety);
                        setViewDrawableLeft(mTxtVariety,2130837813);
                        return true ;
                    }else if (mTxtVariety.hasFocus()){
                        setViewDrawableLeft(mTxtVariety,2130837814);
                        handleMoveUI(mTxtVariety,mTxtYouLike);
                        setViewDrawableLeft(mTxtYouLike,2130837804);
                        return true ;
                    }else if (mTxtYouLike.hasFocus()){
                        return true;
                    } 
                    break;

                // The result of onKeyBack is returned directly, so when it returns false the back
                // key is reported unhandled instead of going to super.
                case KeyEvent.KEYCODE_BACK:
                    return onKeyBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * In touch mode the titles usually hold no focus, so a match with the remembered mFoucues
	 * counts as well. All six title branches leave the panel the same way. Focus inside the list
	 * instead goes back to the title, and any other state returns false.
	 */
	public boolean       onKeyBack()
	{
		if (    mTxtHotSearch.hasFocus() ||  ( (mFoucues == mTxtHotSearch) && this.isInTouchMode() ) )
		{
			exitRankingList();
			return true;
		}
		else if (    mTxtMovie.hasFocus() || ( (mFoucues == mTxtMovie) && this.isInTouchMode() )  )
		{
			exitRankingList();
			return true;
		}
		else if (    mTxtSoapOpera.hasFocus() || ( (mFoucues == mTxtSoapOpera) && this.isInTouchMode() ) )
		{
			exitRankingList();
			return true;
		}
		else if (    mTxtAnime.hasFocus() || ( (mFoucues == mTxtAnime) && this.isInTouchMode() ) )
		{
			exitRankingList();
			return true;
		}
		else if (    mTxtVariety.hasFocus() || ( (mFoucues == mTxtVariety) && this.isInTouchMode() ) )
		{
			exitRankingList();
			return true;
		}
		else if (    mTxtYouLike.hasFocus() || ( (mFoucues == mTxtYouLike) && this.isInTouchMode() ) )
		{
			exitRankingList();
			return true;
		}
		else if ( mHotSearchView.hasFocus() )
		{
			mHotSearchView.resetSelection();
			// mFoucues can still be null if the list gained focus before any title was recorded;
			// focus then stays where it is.
			if ( mFoucues != null )
				mFoucues.requestFocus();
			mRankingFocusView.setBackgroundResource(2130837803);
			return true;
		}
		return false;
	}
        

   
    public void setSearchRankingListener(SearchRankingListener
            listener){
        mSearchRankingListener = listener;
    }

    @Override
    public void onSelectionChanged(boolean isFirstItem, int top) {

    }

    /**
     * Maps a title id to the list index in title order, from hot search 0 to you-like 5. Any other
     * id makes the list visible without loading anything.
     */
    public void updateResultDisplay(int id){

        mHotSearchView.setVisibility(View.VISIBLE);
        switch(id){
            case R.id.hot_search_text:
                mHotSearchView.loadListView(0);
                break;
            case R.id.rating_movie:
                mHotSearchView.loadListView(1);
                break;
            case R.id.rating_soap_opera:
                mHotSearchView.loadListView(2);
                break;
            case R.id.rating_anime:
                mHotSearchView.loadListView(3);
                break;
            case R.id.rating_variety:
                mHotSearchView.loadListView(4);
                break;
            case R.id.rating_you_like:
                mHotSearchView.loadListView(5);
                break;

        }
    }

    @Override
    public void backToTitle(int index) {

        switch(index){
            case 0:
                mTxtHotSearch.requestFocus();
                break;
            case 1:
                mTxtMovie.requestFocus();
                break;
            case 2:
                mTxtSoapOpera.requestFocus();
                break;
            case 3:
                mTxtAnime.requestFocus();
                break;
            case 4:
                mTxtVariety.requestFocus();
                break;
            case 5:
                mTxtYouLike.requestFocus();
                break;
        }
        mHotSearchView.resetSelection();
        mRankingFocusView.setBackgroundResource(2130837803);
    }

    /*调用该方法是为了下次进入排行list，焦点可以保持之前的*/
    public void updateFouces(){
        // Null means no title has been chosen yet, so hot search gets focus and becomes the
        // remembered title.
        if(mFoucues == null){
            mTxtHotSearch.requestFocus();
            mFoucues = mTxtHotSearch;
        }else{
            mFoucues.requestFocus();
        }
    }

    public View getFouces(){
        // Has the side effect of fixing the hot search default into mFoucues, so later calls
        // return the same view.
        if(mFoucues == null){
            mFoucues = mTxtHotSearch;
        }
        return mFoucues;
    }

    /**
     * Shows and anchors the highlight on the remembered title, passes false to updateDisplayNO5Row
     * where exitRankingList passes true, and applies the selected style. It does not request focus
     * itself.
     */
    public void initFoucesView(){
        mRankingFocusView.showRankinglistFocus();
        if(mFoucues == null){
            mFoucues = mTxtHotSearch;
        }
        mRankingFocusView.setRankingAnthorView(mFoucues);
        mRankingFocusView.setVisibility(View.VISIBLE);

        updateDisplayNO5Row(false);

        setTitleFocus(mFoucues);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes during the host animation are ignored. Each new focus cancels the pending
        // message, so only the title where focus rests for 500 ms loads. For example, moving movie
        // then soap opera within 500 ms calls only loadListView(2).
        if(mSearchRankingListener == null || mSearchRankingListener.isAnimationEnd()){
            if(hasFocus){
                mHandler.removeMessages(FOCUS_MESSAGE);
                Message mes = mHandler.obtainMessage(FOCUS_MESSAGE,v.getId(),0);
                mHandler.sendMessageDelayed(mes, 500);
            }
        }
    }

    public void clearRankingFocus(){
        mRankingFocusView.setBackgroundResource(2130837812);
    }

    private void clearTitleFocus(View view){
        // Tolerates null, since onClick passes the previous mFoucues, which may not be set yet. It
        // restores the unfocused icon, resets the list selection and applies the colour
        // handleMoveUI gives a title it leaves.
        if(view!=null){
            switch(view.getId()){
                case R.id.hot_search_text:
                    setViewDrawableLeft((TextView) view,2130837809);
                    break;
                case R.id.rating_movie:
                    setViewDrawableLeft((TextView) view,2130837807);
                    break;
                case R.id.rating_soap_opera:
                    setViewDrawableLeft((TextView) view,2130837811);
                    break;
                case R.id.rating_anime:
                    setViewDrawableLeft((TextView) view,2130837800);
                    break;
                case R.id.rating_variety:
                    setViewDrawableLeft((TextView) view,2130837814);
                    break;
                case R.id.rating_you_like:
                    setViewDrawableLeft((TextView) view,2130837805);
                    break;
            }
            mHotSearchView.resetSelection();
            ((TextView)view).setTextColor(getResources().getColor(2131492963));       
        }
    }

    private void setTitleFocus(View view){
        // Has no null check; callers pass mFoucues only after it has been defaulted or set by a
        // click.
        switch(view.getId()){
            case R.id.hot_search_text:
                setViewDrawableLeft((TextView) view,2130837808);
                break;
            case R.id.rating_movie:
                setViewDrawableLeft((TextView) view,2130837806);
                break;
            case R.id.rating_soap_opera:
                setViewDrawableLeft((TextView) view,2130837810);
                break;
            case R.id.rating_anime:
                setViewDrawableLeft((TextView) view,2130837799);
                break;
            case R.id.rating_variety:
                setViewDrawableLeft((TextView) view,2130837813);
                break;
            case R.id.rating_you_like:
                setViewDrawableLeft((TextView) view,2130837804);
                break;
        }
        ((TextView)view).setTextColor(getResources().getColor(2131492964));       
    }

    private void handleUPKeyDown(View v){
        // The title is remembered before leaving so the next entry restores it, even if
        // exitRankingList then does nothing.
        mFoucues = v;
        exitRankingList();
    }

    private void handleMoveUI(TextView p,TextView n){
        // Requesting focus first triggers onFocusChange, which schedules the list load for n.
        // Icons are not changed here; the key handler sets them before and after this call.
        n.requestFocus();
        p.setTextColor(getResources().getColor(2131492963));
        mRankingFocusView.showRankinglistFocus();
        mFoucues = n;
        mRankingFocusView.setRankingAnthorView(mFoucues);
        n.setTextColor(getResources().getColor(2131492964));
    }

    private void setViewDrawableLeft(TextView p,int resId){
        Drawable icon = getResources().getDrawable(resId);
        // setCompoundDrawables uses the drawable's current bounds, so without setting them here
        // the icon would not be sized.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        p.setCompoundDrawables(icon, null, null, null);
    }

    private void exitRankingList(){

        // With a listener whose animation is unfinished, leaving is skipped entirely; without a
        // listener it still clears the highlight and updates the list display.
        if(mSearchRankingListener == null || mSearchRankingListener.isAnimationEnd()){
            clearRankingFocus();
            if(mSearchRankingListener != null){
                mSearchRankingListener.exitRankingList();
            }
            updateDisplayNO5Row(true);
        }
    }


    @Override
    public void onClick(View view) {
        // The previous title is restyled before mFoucues is replaced, otherwise its selected icon
        // and colour would remain.
        clearTitleFocus(mFoucues);
        mFoucues = view;

        if(mSearchRankingListener != null){
            mSearchRankingListener.updateUI();
        }

        // The list load is deferred 50 ms after updateUI so the host can react first; the message
        // handler then reads mFoucues.
        mHandler.sendEmptyMessageDelayed(CLICK_MESSAGE, 50);
    }

    public void refresh(){
        if(mHotSearchView != null){
            mHotSearchView.refresh();
        }
    }

    public void updateDisplayNO5Row(boolean boo){
        mHotSearchView.updateDisplayNO5Row(boo);
    }

    /* 处理遮罩层ranking长列表放步骤   */
    private class EventHandler extends Handler
    {
        /**
         * Held weakly so the Handler does not keep the Context alive; messages are dropped once it
         * is collected.
         */
        private WeakReference<Context> mContext;
        public EventHandler(Looper looper,Context context)
        {
            super(looper);
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
                Context context = mContext.get();
                if( context != null ){
                    switch(msg.what){
                        case CLICK_MESSAGE:
                            // If the host animation is still running, the same message is
                            // re-posted every 250 ms until it finishes.
                            if(mSearchRankingListener == null || mSearchRankingListener.isAnimationEnd()){
                                // Reads mFoucues when handled, not when clicked, so a later click
                                // or move in between decides which list loads.
                                updateResultDisplay(mFoucues.getId());
                                setTitleFocus(mFoucues);
                                mRankingFocusView.showRankinglistFocus();
                                mRankingFocusView.setRankingAnthorView(mFoucues);
                                mRankingFocusView.setVisibilityInTouchMode(View.VISIBLE);
                            }else {
                                mHandler.sendEmptyMessageDelayed(CLICK_MESSAGE,250);
                            }
                            break;
                        case FOCUS_MESSAGE:
                            // arg1 is the view id that onFocusChange put into the message.
                            updateResultDisplay(msg.arg1);
                            break;
                    }
            }
        }
    }
    /**
     * Implemented by the host. isAnimationEnd gates the keys, clicks and exits, updateUI is called
     * on each click, and exitRankingList is called when the panel is left.
     */
    public interface SearchRankingListener{
        public void updateUI();
        public void exitRankingList();
        public boolean isAnimationEnd();
    }
}
