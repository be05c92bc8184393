/*
 * Plays video through Android's MediaPlayer onto a SurfaceView, either inside a caller's
 * FrameLayout, wrapped as a node of a scene, or as the activity's whole content through the static
 * playVideo path. Instances are built on the UI thread by a factory that blocks the calling thread
 * until construction ends, and the constructor binds the player to a file URL or to a raw resource
 * found through the "videos.filemap" layout dictionary. Preparation waits for the surface's
 * creation callback. The instance path starts playback only once the video size is reported and
 * the surface has been resized to fit. A tap, the back key or completion leads to stop, which
 * tears everything down on the UI thread while the delegate is told what happened. The static path
 * keeps its own player in a static field and reports through a Runnable and the playingVideo flag.
 */
package com.welronix.jellyflop_demobuynow.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.node.NativeViewWrapper;
import com.welronix.util.Size;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * A class to play videos on the device. It supports playing video either full screen or embedded
 * within a 2D scene. It also allows the user to optionally cancel the video.
 */
public class VideoPlayer {
	/**
	 * Null after a failed data source or after stop has run, and most methods check it before use.
	 */
	private MediaPlayer player;
	/**
	 * Opened only when the URL names a local file, because the player reads from this stream's
	 * descriptor. It is closed after a data-source failure or in stop, once the player has been
	 * released.
	 */
	private FileInputStream closeWhenDone;
	private Delegate delegate;
	
	private final MovieSurfaceView view;
	/**
	 * Created on the first play(Scene) call and reused on later ones.
	 */
	private NativeViewWrapper parentWrapper;
	/**
	 * Frame that holds the surface. It is set by play(FrameLayout) or created by the wrapper's
	 * view creator, and stays null until one of them runs.
	 */
	private FrameLayout parent;
	
	/**
	 * Zero means the video's own width is used when the surface is laid out, and likewise for
	 * requestedHeight.
	 */
	private int requestedWidth;
	private int requestedHeight;
	
	/**
	 * Copied into the player only when play is called.
	 */
	private boolean loop = false;
	private boolean playsVideosFullScreen = true;
	private boolean cancelable = true;
	private FitType howToFit = FitType.STRETCH_TO_FIT;
	
	/**
	 * Tracks only the static playVideo path; instance playback never touches it.
	 */
	private static boolean playingVideo = false;
	
	/**
	 * How a video is sized relative to the area available to it.
	 */
	public enum FitType {
		/**
		 * Display the video at its natural size.
		 */
		DISPLAY_NATIVE_SIZE,
		/**
		 * Scale the video, keeping its aspect ratio, so that it fits entirely
		 * inside the available area.
		 */
		SCALE_TO_FIT,
		/**
		 * Scale the video, keeping its aspect ratio, so that it fills the
		 * available area (cropping if needed).
		 */
		SCALE_TO_FILL,
		/**
		 * Stretch the video to the full available area, even if that changes
		 * the aspect ratio.
		 */
		STRETCH_TO_FIT
	}
	
	/**
	 * A delegate of a VideoPlayer. This can be used to handle the completion,
	 * cancelation or clicking of video playback.
	 */
	public static interface Delegate {
		/**
		 * Called when the video finishes playback normally or an error occurred during
		 * playback.
		 * @param player The player who finished playback.
		 */
		public void videoDidFinish (VideoPlayer player);
		/**
		 * Called when the video was canceled by the user with the back key.
		 * @param player The player that was canceled.
		 */
		public void videoWasCanceled (VideoPlayer player);
		/**
		 * Called when the video was tapped on.
		 * @param player The player that was clicked.
		 */
		public void videoWasClicked (VideoPlayer player);
	}
	
	/**
	 * The surface the video is drawn on. When the player is cancelable,
	 * touching it or pressing back stops playback.
	 */
	private class MovieSurfaceView extends SurfaceView {
		/**
		 * Set once, by the first tap or back press that acts. The completion listener and
		 * surfaceCreated also check it, so a player stopped this way is neither prepared nor
		 * reported as finished afterwards.
		 */
		public boolean canceled;
		
		public MovieSurfaceView (Context context) {
			super(context);
			// Focus is what lets key events, above all the back key, reach this view after
			// requestFocus.
			setFocusable(true);
            setFocusableInTouchMode(true);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Every touch is consumed, and clicked acts only while the player is cancelable.
			clicked();
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent msg) {
			// Consuming key down for every key means the action happens on key up, once per press.
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent msg) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				cancel();
			}
			return true;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent ev) {
			return true;
		}
		
		/**
		 * A tap stops playback like a cancel does but reports a click. The shared canceled flag
		 * means taps and back presses together act at most once.
		 */
		private void clicked() {
	    	if (!canceled && cancelable) {
	    		canceled = true;
	    		stop();
				VideoPlayer.this.clicked();
	    	}
		}
		
		private void cancel() {
			if (!canceled && cancelable) {
	    		canceled = true;
	    		stop();
				VideoPlayer.this.canceled();
	    	}
		}
	}
    
	/**
	 * Prepares the player once the surface has been created.
	 */
	private class MySurfaceCallbacks implements SurfaceHolder.Callback {
    	/**
    	 * MediaPlayer may be prepared only once, so later surface creations skip preparation.
    	 */
    	private boolean prepared;

    	public void surfaceDestroyed(SurfaceHolder holder) {
    		System.out.println("Video Surface: surfaceDestroyed");
    	}

    	public void surfaceCreated(SurfaceHolder holder) {
    		System.out.println("Video Surface: surfaceCreated");
    		// The player may already be released by a tap or back press.
    		if (view.canceled) return;
    		if (!prepared) {
	    		prepared = true;
	    		// The display must be set before prepare so decoded frames have a target.
	    		player.setDisplay(view.getHolder());
	    		try {
	    			// The synchronous prepare blocks this callback until the player is ready. It
	    			// is followed by a size report that starts playback.
	    			player.prepare();
	    		}catch(Exception e) {
	    			System.err.println("Prepare failed: " + e);
	    			e.printStackTrace();
	    			// On failure, stop tears down and the delegate hears videoDidFinish through
	    			// Director.runOnMainThread, not on this thread.
	    			stop();
	    			if (delegate != null) {
						if (delegate != null) {
							Director.runOnMainThread(new Runnable() {
								public void run () {
									delegate.videoDidFinish(VideoPlayer.this);
								}
							});
						}
					}
	    		}
    		}
    	}

    	public void surfaceChanged(SurfaceHolder holder, int format, int width,
    			int height) {
    		System.out.println("Video Surface: surfaceChanged: format=" + format + "; width=" + width + "; height=" + height);
    		// The display is rebound on every size or format change of the surface.
    		player.setDisplay(view.getHolder());
    	}
	}
    
    private VideoPlayer(URL url, String filemapFile) {
    	// The surface uses the application context, not an activity.
    	Context c = ConcreteApplication.getConcreteApplication().getApplicationContext();
    	view = new MovieSurfaceView(c);
    	// Older platform versions need push buffers for a MediaPlayer surface, and later ones
    	// ignore the setting.
    	view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	view.getHolder().addCallback(new MySurfaceCallbacks());
    	player = new MediaPlayer();
    	// A URL takes precedence over a filemap name. With neither, success stays false.
    	boolean success = false;
    	if (url != null) {
    		success = setDataSource(url, ConcreteApplication.getConcreteApplication());
    	}else if (filemapFile != null) {
    		success = setDataSource(filemapFile, ConcreteApplication.getConcreteApplication());
    	}
    	// The factory treats a null player as a failed create and returns null to its caller.
    	if (!success) {
    		player.release();
    		player = null;
    	}else {
    		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// After a tap or cancel the player was already stopped and reported, so
					// completion adds nothing.
					if (!view.canceled) {
						playbackFinished();
					}
				}
    		});
    		// The listener may be called off the UI thread, so the relayout is posted there.
    		// parent is set by now, because the surface, and so prepare, exist only after play has
    		// attached the view.
    		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {
						public void run () {
							int width, height;
				    		if (requestedWidth == 0) {
				    			width = player.getVideoWidth();
				    		}else {
				    			width = requestedWidth;
				    		}
				    		if (requestedHeight == 0) {
				    			height = player.getVideoHeight();
				    		}else {
				    			height = requestedHeight;
				    		}
				    		// The area being fitted is the Director's screen size, not the
				    		// parent's size.
				    		FrameLayout.LayoutParams params = getSurfaceLayoutParameters(howToFit, Director.screenSize.width, Director.screenSize.height, width, height);
				    		parent.updateViewLayout(view, params);
					        parent.requestLayout();
							player.start();
						}
					});
				}
    		});
    	}
    }
    
    private boolean setDataSource(URL url, Context context) {
    	FileDescriptor closer = null;
    	try {
	    	// Only file: URLs convert to a File. A remote URL makes this throw, the error is
	    	// printed, and closer stays null, so the URI fallback below is used.
	    	File f = new File(url.toURI());
	    	closeWhenDone = new FileInputStream(f);
	    	closer = closeWhenDone.getFD();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	Uri uri = null;
    	if (closer == null) {
    		uri = Uri.parse(url.toString());
    	}
    	try {
    		// The descriptor belongs to closeWhenDone, which must stay open while the player reads
    		// it.
    		if (closer != null) {
    			player.setDataSource(closer);
    		}else if (uri != null) {
    			// No local file could be opened; fall back to the URI.
    			player.setDataSource(context, uri);
    		}else {
    			return false;
    		}
    		return true;
    	}catch(Exception e) {
    		System.err.println("Failed to create player: " + e);
    		e.printStackTrace();
    		// After a failed setDataSource the stream is closed here, because stop will never see
    		// a live player.
    		try {
    			if (closeWhenDone != null) {
    				closeWhenDone.close();
    			}
    		}catch(IOException shouldNotHappen) {
    		}
    		return false;
    	}
    }
    
    private boolean setDataSource(String filemapFile, Context context) {
    	// Maps logical video names to resource file names.
    	LayoutDictionary filemap = Layout.getDefaultResources().getChildDictionary("videos.filemap", true);
    	String path = filemap.getString(filemapFile);
    	if (path == null) {
    		System.out.println("Warning: couldn't find file \"" + filemapFile + "\" in layout.");
    		return false;
    	}
    	// Raw resource identifiers carry no extension, so a mapped "intro.mp4" is looked up as raw
    	// resource "intro".
    	path = path.substring(0, path.lastIndexOf('.'));
    	// getIdentifier returns 0 when no such resource exists.
    	int id = context.getResources().getIdentifier(path, "raw", ConcreteApplication.getConcreteApplication().getPackage());
    	if (id == 0) {
    		System.out.println("Couldn't find file \"" + filemapFile + "\" (\"" + path + "\")");
    		return false;
    	}
    	// The descriptor points into the package with an offset and length. Once setDataSource
    	// returns the player no longer needs it, so finally closes it on both outcomes.
    	AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return true;
        } catch (Exception e) {
           e.printStackTrace();
           return false;
        } finally {
            try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Like createVideoPlayer, this blocks until the player exists and returns null if its source
     * can't be set.
     */
    public static VideoPlayer creteVideoPlayer(URL url, Delegate delegate) {
    	return doCreateVideoPlayer(url, null, delegate);
    }
    
    public static VideoPlayer createVideoPlayer(String filemapFile, Delegate delegate) {
    	return doCreateVideoPlayer(null, filemapFile, delegate);
    }
    
    /**
     * The surface view and player are created on the UI thread, and the calling thread waits for
     * them. The null check repeated under the lock stops a notify that fires between the loop test
     * and wait from being missed. An interrupt breaks the loop with myPlayer possibly null, which
     * yields null.
     */
    private static VideoPlayer doCreateVideoPlayer(final URL url, final String filemapFile, Delegate delegate) {
    	class VideoMaker implements Runnable {
			VideoPlayer myPlayer;
			public void run () {
				myPlayer = new VideoPlayer(url, filemapFile);
				synchronized(this) {
					notify();
				}
			}
    	}
    	VideoMaker maker = new VideoMaker();
    	ConcreteApplication.getConcreteApplication().runOnUiThread(maker);
    	while (maker.myPlayer == null) {
    		synchronized(maker) {
    			if (maker.myPlayer == null) {
		    		try {
						maker.wait();
					} catch (InterruptedException shouldNotHappen) {
						break;
					}
    			}
    		}
    	}
		VideoPlayer ret = maker.myPlayer;
		// A player whose data source failed has player null. The delegate is set only on success,
		// on the calling thread.
		if (ret == null || ret.player == null || ret.view == null) {
			ret = null;
		}else {
			ret.setDelegate(delegate);
		}
		return ret;
    }
    
    /**
     * stop only posts its work, so the delegate is called before the surface is actually removed.
     */
    private void playbackFinished() {
    	stop();
		if (delegate != null) {
			delegate.videoDidFinish(this);
		}
    }
    
    private void clicked() {
    	if (delegate != null) {
    		delegate.videoWasClicked(this);
    	}
    }
    
    private void canceled() {
    	if (delegate != null) {
    		delegate.videoWasCanceled(this);
    	}
    }
    
    public boolean getLoop() {
    	return loop;
    }
    public void setLoop(boolean loop) {
    	this.loop = loop;
    }
    public Delegate getDelegate() {
    	return delegate;
    }
    public void setDelegate(Delegate delegate) {
    	this.delegate = delegate;
    }
    
    public FitType getFitType () {
    	return howToFit;
    }
    public void setFitType (FitType howToFit) {
    	this.howToFit = howToFit;
    }
    
    public boolean getCancelable() {
    	return cancelable;
    }
    public void setCancelable(boolean cancelable) {
    	this.cancelable = cancelable;
    }
    
    public boolean getPlaysVideosFullScreen() {
    	return playsVideosFullScreen;
    }
    public void setPlaysVideosFullScreen(boolean plays) {
    	this.playsVideosFullScreen = plays;
    }
    
    /**
     * Both values are 0 until the player knows the video size.
     */
    public Size getNaturalSize() {
    	return new Size.Int(player.getVideoWidth(), player.getVideoHeight());
    }
    /**
     * A zero dimension falls back to the video's own size at each layout. Call this before play
     * for it to affect the first layout.
     */
    public void setSize (Size size) {
    	requestedWidth = size.getWidth();
    	requestedHeight = size.getHeight();
    }
    
    /**
     * Begin playback of the video and draw it in the specified view.
     * @param parent a view in which to display the video. When playing
     * full screen videos, its other children are hidden. Otherwise, this view
     * will be left alone (except for the inclusion of the video view).
     */
    public void play(FrameLayout parent) {
    	// A player whose source failed reports videoDidFinish at once, on the calling thread.
    	if (player == null) {
    		if (delegate != null) {
    			delegate.videoDidFinish(this);
    		}
    		return;
    	}
    	this.parent = parent;
    	player.setLooping(loop);
    	ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {
    		public void run () {
				// Every existing child is hidden. stop later sets each child VISIBLE.
				if (playsVideosFullScreen) {
			        int n = VideoPlayer.this.parent.getChildCount();
			        for (int i = 0; i < n; i++) {
			        	VideoPlayer.this.parent.getChildAt(i).setVisibility(View.GONE);
			        }
				}
		        // The surface is added only once, so a repeated call just hides the children
		        // again.
		        if (view.getParent() == null) {
		        	int width, height;
		        	// On the first play the player is not yet prepared, since prepare waits for
		        	// this view's surface. Both sizes are then 0 and the screen size is used until
		        	// the size listener relays the view.
		        	if (requestedWidth == 0) {
		        		width = player.getVideoWidth();
		        	}else {
		        		width = requestedWidth;
		        	}
		        	if (requestedHeight == 0) {
		        		height = player.getVideoHeight();
		        	}else {
		        		height = requestedHeight;
		        	}
			        FrameLayout.LayoutParams params = getSurfaceLayoutParameters(howToFit, Director.screenSize.width, Director.screenSize.height, width, height);
			        VideoPlayer.this.parent.addView(view, params);
			        if (playsVideosFullScreen) {
			        	// Focus lets the back key reach the view's cancel handling.
			        	view.requestFocus();
			        }
		        }
			}
    	});
    }

    /**
     * Play a video as part of a scene's node tree.
     * @param parent the scene the video is added to.
     */
    public void play(Scene parent) {
    	if (player == null) {
    		if (delegate != null) {
    			delegate.videoDidFinish(this);
    		}
    		return;
    	}
    	player.setLooping(loop);
    	// The creator builds a screen-sized frame around the surface, fitted the same way as
    	// play(FrameLayout).
    	if (parentWrapper == null) {
			parentWrapper = new NativeViewWrapper(new NativeViewWrapper.NativeViewCreator() {
				public View createView() {
					VideoPlayer.this.parent = new FrameLayout(ConcreteApplication.getConcreteApplication());
					VideoPlayer.this.parent.setLayoutParams(new FrameLayout.LayoutParams(Director.screenSize.width, Director.screenSize.height));
					VideoPlayer.this.parent.measure(Director.screenSize.width, Director.screenSize.height);
					int width, height;
					if (requestedWidth == 0) {
						width = player.getVideoWidth();
					} else {
						width = requestedWidth;
					}

					if (requestedHeight == 0) {
						height = player.getVideoHeight();
					} else {
						height = requestedHeight;
					}

					FrameLayout.LayoutParams params = getSurfaceLayoutParameters(howToFit, Director.screenSize.width, Director.screenSize.height, width, height);
					VideoPlayer.this.parent.addView(view, params);
					if (playsVideosFullScreen) {
						view.requestFocus();
					}
					VideoPlayer.this.parent.requestLayout();
					return VideoPlayer.this.parent;
				}
			});
		}
		parentWrapper.removeFromParent();
		parent.addChild(parentWrapper);
		parentWrapper.setInstalled(true);
    }
    
    private static FrameLayout.LayoutParams getSurfaceLayoutParameters(FitType howToFit, int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
    	// With no screen size known, the Director's screen size is returned unscaled and anchored
    	// top left.
    	if (screenWidth == 0 || screenHeight == 0) {
    		return new FrameLayout.LayoutParams(Director.screenSize.width, Director.screenSize.height, Gravity.TOP | Gravity.LEFT);
    	}
    	// A zero video dimension becomes the screen dimension, which prevents division by zero.
    	// With both zero, every mode yields the screen size.
    	if (videoWidth == 0) {
    		videoWidth = screenWidth;
    	}
    	if (videoHeight == 0) {
    		videoHeight = screenHeight;
    	}
    	float widthScale = 1;
    	float heightScale = 1;
    	// Screen 800x480 and video 320x240 give scales 2.5 and 2.0. SCALE_TO_FIT takes the smaller
    	// to give 640x480, SCALE_TO_FILL takes the larger to give 800x600, STRETCH_TO_FIT gives
    	// 800x480, and DISPLAY_NATIVE_SIZE gives 320x240.
    	switch (howToFit) {
    	case SCALE_TO_FILL:
    	case SCALE_TO_FIT:
    	case STRETCH_TO_FIT:
    		widthScale = ((float)screenWidth)/videoWidth;
    		heightScale = ((float)screenHeight)/videoHeight;
	    	switch (howToFit) {
		    case SCALE_TO_FIT:
		    	if (widthScale < heightScale) {
		    		heightScale = widthScale;
		    	}else {
		    		widthScale = heightScale;
		    	}
		    	break;
		    case SCALE_TO_FILL:
		    	if (widthScale < heightScale) {
		    		widthScale = heightScale;
		    	}else {
		    		heightScale = widthScale;
		    	}
		    	break;
		    default:
		    	break;
	    	}
	    	break;
	    case DISPLAY_NATIVE_SIZE:
	    	widthScale = heightScale = 1;
    	}
    	// Adding .5 before truncating rounds to the nearest pixel.
    	int width = (int)(videoWidth * widthScale + .5f);
    	int height = (int)(videoHeight * heightScale + .5f);
    	// Centering makes an oversized SCALE_TO_FILL surface spill equally past opposite edges.
    	return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }
    
    /**
     * Posted to the UI thread, and a no-op once player is null, so repeated calls (click, cancel,
     * completion, a failed prepare) do nothing more. The player is released before its file
     * stream is closed. Clearing player comes last.
     */
    public void stop() {
    	ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {
    		public void run() {
		    	if (player != null) {
		    		try {
		    			player.stop();
		    		}catch(IllegalStateException neverPrepared) {
		    			// Stopped before play or after a failed prepare: it is only released.
		    		}
			        // parent is null when play was never called.
			        if (playsVideosFullScreen && VideoPlayer.this.parent != null) {
			        	int n = VideoPlayer.this.parent.getChildCount();
			        	for (int i = 0; i < n; i++) {
			        		VideoPlayer.this.parent.getChildAt(i).setVisibility(View.VISIBLE);
			        	}
			        }
			        if (VideoPlayer.this.parent != null) {
			        	// Removing the view also destroys its surface.
			        	VideoPlayer.this.parent.removeView(view);
			        }
			        player.release();
			        try {
			        	if (closeWhenDone != null) {
			        		closeWhenDone.close();
			        	}
			        }catch(IOException shouldNotHappen) {
			        	//We don't care, no action required.
			        }
			        // Scene teardown goes through the Director's main thread, so it can finish
			        // after this runnable returns.
			        if (parentWrapper != null) {
			        	Director.runOnMainThread(new Runnable() {
			        		public void run() {
			        			parentWrapper.setInstalled(false);
				        		parentWrapper.removeFromParent();
			        		}
			        	});
			        }
			        closeWhenDone = null;
			        player = null;
		    	}
    		}
    	});
    }
    
	/**
	 * Player of the latest playVideo call. The pause and focus hooks act through it, and
	 * playbackFinished releases and clears it.
	 */
	private static MediaPlayer livePlayer;
	public static void playVideo(final String filemapFile, final FitType howToFit, final boolean cancelable, final Runnable runWhenDone) {
		// Set before any check so isPlaying is true from the call on. Every early exit below
		// clears it again.
		playingVideo = true;
		if (Build.DEVICE.equals("SPH-M900")) {
			// Video playback is disabled on this device.
			if (runWhenDone != null) {
				playingVideo = false;
				Director.runOnMainThread(runWhenDone);
			}else {
				playingVideo = false;
			}
			return;
		}
		
    	final ConcreteApplication context = ConcreteApplication.getConcreteApplication();
    	// All setup runs on the UI thread, and the caller returns at once.
    	context.runOnUiThread(new Runnable() {
    		public void run() {
    	    	LayoutDictionary filemap = Layout.getDefaultResources().getChildDictionary("videos.filemap", true);
    	    	String path = filemap.getString(filemapFile);
    	    	if (path == null) {
    	    		System.out.println("Warning: couldn't find file \"" + filemapFile + "\" in layout.");
    	    		playingVideo = false;
    	    		if (runWhenDone != null) {
    	    			Director.runOnMainThread(runWhenDone);
    	    		}
    	    		return;
    	    	}
    	    	// Drops the extension to match a raw resource name, as in the instance path.
    	    	path = path.substring(0, path.lastIndexOf('.'));
    	    	int id = context.getResources().getIdentifier(path, "raw", context.getPackage());
    	    	if (id == 0) {
    	    		System.out.println("Couldn't find file \"" + filemapFile + "\" (\"" + path + "\")");
    	    		playingVideo = false;
    	    		if (runWhenDone != null) {
    	    			Director.runOnMainThread(runWhenDone);
    	    		}
    	    	}else {
	    	    	AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
	    	    	final MediaPlayer player = new MediaPlayer();
	    	        try {
	    	            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    	        } catch (Exception e) {
	    	        	player.release();
	    	        	e.printStackTrace();
	    	        	playingVideo = false;
	    	        	if (runWhenDone != null) {
	    	        		Director.runOnMainThread(runWhenDone);
	    	        	}
	    	        	return;
	    	        } finally {
	    	            try {
	    					afd.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    	        }
	    	        // A tap, the back key pressed down or a trackball press ends playback when
	    	        // cancelable, through the same path as completion.
	    	        class StaticMovieSurfaceView extends SurfaceView {
	    	        	public boolean canceled;
	    	        	
	    	        	public StaticMovieSurfaceView (Context context) {
	    	    			super(context);
	    	    		}
	    	    		
	    	    		@Override
	    	    		public boolean onTouchEvent(MotionEvent ev) {
	    	    			if (cancelable) cancel();
	    	    			return true;
	    	    		}

	    	    		@Override
	    	    		public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    	    			boolean handled = false;
	    	    			if (cancelable && keyCode == KeyEvent.KEYCODE_BACK) {
		    	    			cancel();
		    	    			handled = true;
	    	    			}
	    	    			// Returning false lets keys other than back carry on to the activity.
	    	    			return handled;
	    	    		}

	    	    		@Override
	    	    		public boolean onKeyUp(int keyCode, KeyEvent msg) {
	    	    			return true;
	    	    		}

	    	    		@Override
	    	    		public boolean onTrackballEvent(MotionEvent ev) {
	    	    			if (cancelable && ev.getAction() == MotionEvent.ACTION_DOWN) {
	    	    				cancel();
	    	    			}
	    	    			return true;
	    	    		}
	    	    		
	    	    		private void cancel () {
	    	    			// The flag makes cancel act once and also silences the completion
	    	    			// listener.
	    	    			if (!canceled) {
	    	    				canceled = true;
	    	    				playbackFinished(runWhenDone);
	    	    			}
	    	    		}
	    	    	}
	    	        final StaticMovieSurfaceView view = new StaticMovieSurfaceView(ConcreteApplication.getConcreteApplication().getApplicationContext());
	    	    	view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    	    	player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    				public void onCompletion(MediaPlayer mp) {
	    					if (!view.canceled) {
	    						playbackFinished(runWhenDone);
	    					}
	    				}
	        		});
	    	    	
	    	    	livePlayer = player;
	    			// With sounds disabled the video still plays, only at zero volume.
	    			float gain = Sound.getSoundsEnabled()?1.0f:0.0f;
	    			player.setVolume(gain, gain);
	    			// These hooks are registered on every call. They read livePlayer, so once
	    			// playbackFinished clears it they do nothing.
	    			ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable() {
	    				public void run () {
	    					if (livePlayer != null) {
	    						livePlayer.pause();
	    					}
	    				}
	    			});
	    			ConcreteApplication.getConcreteApplication().runBeforeFocusGained(new Runnable() {
	    				public void run () {
	    					// The check keeps a player that is already running from being started
	    					// again.
	    					if (livePlayer != null && !livePlayer.isPlaying()) {
	    						livePlayer.start();
	    					}
	    				}
	    			});
	    	    	view.getHolder().addCallback(new SurfaceHolder.Callback() {

	    				public void surfaceDestroyed(SurfaceHolder holder) {
	    				}

	    				public void surfaceCreated(SurfaceHolder holder) {
	    					// Prepare and start both happen here. This path has no size listener,
	    					// so the surface keeps its first layout.
	    					if (!view.canceled) {
	    			    		player.setDisplay(view.getHolder());
	    			    		try {
	    			    			player.prepare();
	    			    		}catch(Exception e) {
	    			    			e.printStackTrace();
	    			    			// The failure is posted to the main looper rather than handled
	    			    			// inside the surface callback.
	    			    			Handler handler = new Handler(Looper.getMainLooper());
	    			    			handler.post(new Runnable() {
	    			    				public void run () {
	    			    					playbackFinished(runWhenDone);
	    			    				}
	    			    			});
	    			    			return;
	    			    		}
	    			    		player.start();
	    			    		
	    			    	}
	    				}

	    				public void surfaceChanged(SurfaceHolder holder, int format,
	    						int width, int height) {
	    				}
	    	    		
	    	    	});
	    	    	
			        FrameLayout.LayoutParams params = getSurfaceLayoutParameters(howToFit, Director.screenSize.width, Director.screenSize.height, player.getVideoWidth(), player.getVideoHeight());
			        // The surface replaces the activity's whole content, with no frame kept around
			        // it. Ending goes through Director.restoreDisplay in playbackFinished instead
			        // of removeView.
			        context.setContentView(view, params);
			        view.setFocusable(true);
			        view.setFocusableInTouchMode(true);
			        // Focus lets the back key and trackball reach the view.
			        view.requestFocus();
    	    	}
    		}
    	});
	}
	/**
	 * Only reports the static playVideo path.
	 */
	public static boolean isPlaying () {
		return playingVideo;
	}
	/**
	 * The runnable is queued before the player is released. A second call finds livePlayer null
	 * and only clears the flag and queues the runnable again.
	 */
	private static void playbackFinished(Runnable run) {
		playingVideo = false;
		Director.restoreDisplay();
		if (run != null) {
			Director.runOnMainThread(run);
		}
		if (livePlayer != null) {
			livePlayer.release();
		}
		livePlayer = null;
	}
}
