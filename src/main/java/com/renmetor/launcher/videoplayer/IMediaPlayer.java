package com.renmetor.launcher.videoplayer;

/**
 * These are callback types only. The player passes itself as mp.
 */
public interface IMediaPlayer {

	/**
	 * Interface definition for a callback to be invoked when the media source
	 * is ready for playback.
	 */
	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * 
		 */
		void onPrepared(IMediaPlayer mp);
	}

	/**
	 * Interface definition for a callback to be invoked when playback of a
	 * media source has completed.
	 */
	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 */
		void onCompletion(IMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked to communicate some
	 * info and/or warning about the media or its playback.
	 */
	public interface OnInfoListener {
		/**
		 * QspVideoView compares what against the MediaPlayer.MEDIA_INFO_ constants and always
		 * returns true.
		 */
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * Interface definition of a callback to be invoked when an error
	 * occurs during playback.
	 */
	public interface OnFlagErrorListener {
		/**
		 * QspVideoView sets its isError flag, passes both codes on, and returns true.
		 */
		boolean onFlagError(IMediaPlayer mp, int what, int extra);
	}

	/**
	 * Interface definition of a callback to be invoked indicating the
	 * buffering progress of the media.
	 */
	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	/**
	 * Interface definition of a callback to be invoked indicating the
	 * completion of a seek operation.
	 */
	public interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked indicating that the
	 * video size is being changed.
	 */
	public interface OnVideoSizeChangedListener {
		/**
		 * QspVideoView accepts this callback but ignores the new size.
		 */
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}
}
