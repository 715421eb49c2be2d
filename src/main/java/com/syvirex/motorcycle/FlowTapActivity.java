/*
 * Bridges a Unity game to Android ads, sharing and Facebook. Each public entry method puts a STATE
 * code, and sometimes a position or score, into a Bundle and posts it to the static mHandler built
 * in onCreate. The handler runs the matching private worker on the thread that ran onCreate. The
 * workers place banner ads in an overlay layout, manage an interstitial, show a game ad by a
 * stored counter, and open share or rating intents. They also run Facebook session, login, score,
 * feed and request flows, and most results go back to Unity's "FbMan" object through
 * UnitySendMessage. Facebook session setup, result routing and lifecycle hooks run only when the
 * default language is not "zh" or "zh_CN", and no entry method may be called before onCreate
 * assigns mHandler.
 */
package com.syvirex.motorcycle;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowTapActivity extends UnityPlayerActivity{
	/**
	 * Static so every entry method can reach it. Each new activity instance overwrites it in
	 * onCreate, and messages read their code from the "STATE" int in the message Bundle.
	 */
	public static Handler mHandler;
	/**
	 * Request code given to the publish-permission request; onActivityResult sends results with
	 * this code to the active session.
	 */
	private final static int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Results with this request code are dropped in onActivityResult.
	 */
	private final static int PICK_FRIENDS_ACTIVITY = 1;
    /**
     * Permission set a session must hold before publishHightScores posts a score; any missing
     * entry starts a permission request instead.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Full-screen overlay added over the Unity view by addContentView only once, then emptied and
	 * refilled on each placement.
	 */
	private RelativeLayout relout = null;
	/**
	 * Vertical container that holds the banner and is re-added to relout with the position rules
	 * of each DealStartAd call.
	 */
	private LinearLayout layout =null;	
	private AdView adView=null;
	/**
	 * Last position passed to DealStartAd, stored even when it matched no branch.
	 */
	private int currentpos=-1;
	private InterstitialAd mAdInterstitial= null;
	/**
	 * Score kept while publish permission is being requested, so tokenUpdated can post it once the
	 * token changes.
	 */
	private int pubscores=0;
	/**
	 * Ad unit id from the application, used for both the banner and the interstitial; readAdUnitId
	 * fills it in onCreate.
	 */
	private String idstr;
	
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Set only when a score post had to wait for permissions; cleared at the start of every
     * publishHightScores call.
     */
    private boolean pendingPost = false;

    private static final String AD_SHOW_CTRL_COUNTER = "ad_show_ctrl_counter";
    /**
     * Threshold for gameAdExec: the ad is tried once the stored counter, after its increment,
     * reaches this value.
     */
    private static final int GAMEAD_SHOW_FREQ = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before any banner or interstitial is built, since both copy idstr.
		readAdUnitId();
		
		String localstr=Locale.getDefault().getLanguage();
		if(!localstr.equals("zh")&&!localstr.equals("zh_CN")){
	        // Restores a session saved by onSaveInstanceState, or makes a new one, and opens it
	        // for reading only when a cached token was loaded, so no login screen appears at
	        // start.
	        Session session = Session.getActiveSession();		
	        if (session == null) {
	            if (savedInstanceState != null) {
	                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
	            }
	            if (session == null) {
	                session = new Session(this);
	            }
	            Session.setActiveSession(session);
	            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
	            }
	        }
		}
		
    	// Handler() binds to the Looper of the creating thread, so all workers below run on the
    	// activity's main thread whatever thread called the entry methods.
    	mHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			// A Bundle without "STATE" yields 0, which matches no branch and does nothing.
    			int state = msg.getData().getInt("STATE");
    			if(state==1)
    			{
    				int posset=msg.getData().getInt("DISPLAY");
    				DealStartAd(posset);
    			}else if(state==2){
    				DealEndAd();
    			}else if(state==3){
    				startActivity(new Intent(FlowTapActivity.this, AdSplash.class));	
    			}else if(state==4){
    				gaDealShowMoreGame();
    			}else if(state==5){
    				finish();
    			}else if(state==6){
    				startShareActivity();
    			}else if(state==7){
    				appStartRateActivity();
    			}else if(state==8){
    				gameAdExec();
    			}else if (state == 11) {
                    FbLogin();
                }else if (state == 12) {
                	// Replies to the "Main Camera" object with fixed text.
                	UnityPlayer.UnitySendMessage("Main Camera", "RetGetString", "Now Get My Data");
                }else if(state==13){
                	ensureOpenSession();
                }else if(state==14){
                	// Uses whichever session is active when the message is handled, not when it
                	// was posted.
                	makeMeRequest(Session.getActiveSession());
                }else if(state==15){
					// The score travels in the same Bundle under "SCORE"; a missing key gives 0.
					int score=msg.getData().getInt("SCORE");
                	publishFeedDialog(score);
                }else if(state==16){
                	sendRequestDialog();
                }else if(state==17){
					int score=msg.getData().getInt("SCORE");
					publishHightScores(score);
                }else if(state==18){
                	logout();
                }else if(state==19){
                	MakeMyFriendsScore();
                }else if(state==20){
                	LocalLanStr();
                }
			};
    	};
	}
	
    private void gaDealShowMoreGame() {
    	Intent intent = new Intent();
    	String url = GameAd.getMoreGameWebUrl();
    	// The web view gets the more-games URL with this package appended as "?p=". For example, a
    	// URL U becomes "U?p=com.syvirex.motorcycle". Otherwise the browser opens the separate
    	// getMoreGameUrl address.
    	if(GameAd.isCallWebView(url)) {
    		url += "?p=" + getPackageName();
        	intent.setClass(this, AdWebMoreGame.class);
    		Log.v("MenuActivity", "url=" + url);
    		intent.putExtra("gamead.webview.url", url);
    	} else { // will call browser.
        	intent = new Intent("android.intent.action.VIEW", Uri.parse(GameAd.getMoreGameUrl()));    		
    	}
		startActivity(intent);
	}   
	
    
	private void readAdUnitId()
	{
		// Copied once at creation; later changes in the application are not seen by this activity.
		idstr=SLDemoApplication.getCurrentAdPid();
	}
	
	//显示广告,参数1表示左上显示，参数2表示右下显示，参数3表示顶部居中显示，参数4表示右上显示
	public void StartAd(int pos)
	{
	    	// Only posts the request; the views are built later in DealStartAd on the handler's
	    	// thread.
	    	Message	msg = mHandler.obtainMessage();
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("STATE", 1);
	    	bundle.putInt("DISPLAY", pos);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
	}
	
	/**
	 * Handles positions 1 to 4; any other value leaves the views as they are. Each branch destroys
	 * the old banner, builds a new one (BANNER for 1 and 2, MEDIUM_RECTANGLE for 3 and 4), starts
	 * its load, then re-adds layout to relout with the position rules and puts the banner in
	 * layout.
	 */
	public void DealStartAd(int pos)
	{
			if(pos==1){
				// Destroying first keeps at most one banner alive and loading.
				if (adView != null) {
					adView.destroy();
					adView = null;
				}
				// Always true after the block above, so a fresh AdView is made on every call.
				if(adView==null){
					try
					{
							 adView = new AdView(this);
							 adView.setAdSize(AdSize.BANNER);
							 // The unit id must be set before loadAd.
							 adView.setAdUnitId(idstr);
							 AdRequest adRequest = new AdRequest.Builder().build();
						     adView.loadAd(adRequest);
				    }catch(Exception e)
				    {
							Log.v("MenuActivity", "exception:" + e.getMessage());
					}
				}
				
				// The overlay is attached to the content view only on the first call; later calls
				// clear it so layout, which is still its child, can be added again without already
				// having a parent.
				if (relout != null){ 
					relout.removeAllViews();
				}else{ 
					relout = new RelativeLayout(this); 
					this.addContentView(relout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
				}
				     	 
				// Removes the destroyed banner so the new one is the only child.
				if (layout != null){ 
					layout.removeAllViews();
				}else{
					layout = new LinearLayout(FlowTapActivity.this); 
					layout.setOrientation(LinearLayout.VERTICAL); 
				}
				// 新的 RelativeLayout 上套上 LinearLayout
				RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
				// Position 1 pins the container to the top-left corner.
				rellp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rellp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relout.addView(layout, rellp);
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				layout.addView(adView,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				// Keeps the Unity scene visible around the ad.
				adView.setBackgroundColor(Color.TRANSPARENT);
			}else if(pos==3)
			{
				// Same steps as position 1, but with the larger MEDIUM_RECTANGLE size.
				if (adView != null) {
					adView.destroy();
					adView = null;
				}
				if(adView==null){
					try
					{
						 adView = new AdView(this);
						 adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
						 adView.setAdUnitId(idstr);
						 AdRequest adRequest = new AdRequest.Builder().build();
					     adView.loadAd(adRequest);
				    }catch(Exception e)
				    {
							Log.v("MenuActivity", "exception:" + e.getMessage());
					}
				}
				
				if (relout != null){ 
					relout.removeAllViews();
				}else{ 
					relout = new RelativeLayout(this); 
					this.addContentView(relout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
				}
				     	 
				if (layout != null){ 
					layout.removeAllViews();
				}else{
					layout = new LinearLayout(FlowTapActivity.this); 
					layout.setOrientation(LinearLayout.VERTICAL); 
				} 
				// 新的 RelativeLayout 上套上 LinearLayout
				RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
				rellp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Position 3 centres the container across the top edge.
				rellp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relout.addView(layout, rellp);
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				layout.addView(adView,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.setBackgroundColor(Color.TRANSPARENT);
			}else if(pos==4)
			{	
				// Same steps as position 3, differing only in the alignment rules below.
				if (adView != null) {
					adView.destroy();
					adView = null;
				}
				if(adView==null){
					try
					{
							 adView = new AdView(this);
							 adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
							 adView.setAdUnitId(idstr);
							 AdRequest adRequest = new AdRequest.Builder().build();
						     adView.loadAd(adRequest);
				    }catch(Exception e)
				    {
							Log.v("MenuActivity", "exception:" + e.getMessage());
					}
				}
				
				if (relout != null){ 
					relout.removeAllViews();
				}else{ 
					relout = new RelativeLayout(this); 
					this.addContentView(relout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
				}
				     	 
				if (layout != null){ 
					layout.removeAllViews();
				}else{
					layout = new LinearLayout(FlowTapActivity.this); 
					layout.setOrientation(LinearLayout.VERTICAL); 
				}
				
				// 新的 RelativeLayout 上套上 LinearLayout
				RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
				rellp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Position 4 pins the container to the top-right corner.
				rellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relout.addView(layout, rellp);
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				layout.addView(adView,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.setBackgroundColor(Color.TRANSPARENT);
			}else if(pos==2){
				// Same steps as position 1, with a different corner.
				if (adView != null) {
					adView.destroy();
					adView = null;
				}
				if(adView==null){
					try
					{
							 adView = new AdView(this);
							 adView.setAdSize(AdSize.BANNER);
							 adView.setAdUnitId(idstr);
							 AdRequest adRequest = new AdRequest.Builder().build();
						     adView.loadAd(adRequest);
				    }catch(Exception e)
				    {
							Log.v("MenuActivity", "exception:" + e.getMessage());
					}
				}
				
				if (relout != null){ 
					relout.removeAllViews();
				}else{ 
					relout = new RelativeLayout(this); 
					this.addContentView(relout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
				}
				     	 
				if (layout != null){ 
					layout.removeAllViews();
				}else{
					layout = new LinearLayout(FlowTapActivity.this); 
					layout.setOrientation(LinearLayout.VERTICAL); 
				}
				// 新的 RelativeLayout 上套上 LinearLayout
				RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); 
				// Position 2 pins the container to the bottom-right corner.
				rellp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relout.addView(layout, rellp);
				adView.setEnabled(true);
				adView.setVisibility(View.VISIBLE);
				layout.addView(adView,new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.setBackgroundColor(Color.TRANSPARENT);
			}

		    // Set after the branches, so an unknown position is recorded too.
		    currentpos=pos;
	}
	
	
	//关闭广告
	public void EndAd()
	{
		// Code 2 makes the handler run DealEndAd.
		Message	msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 2);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
		
	public void adsplashActivty()
	{
    	// Code 3 opens the AdSplash activity without extras.
    	Message	msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 3);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public void gaShowMoreGame() {
    	// Code 4 makes the handler run gaDealShowMoreGame.
    	Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 4);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	//分享应用
	public void ShareApp()
	{
		// Code 6 makes the handler run startShareActivity.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 6);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

    private void startShareActivity() {
    	// Opens a chooser for any app that accepts plain text; the shared text ends with a store
    	// link built from the package name.
    	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
    	sharingIntent.setType("text/plain");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Game");
    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I enjoy this game 'Racing Moto', https://market.android.com/details?id=" + getPackageName());
    	startActivity(Intent.createChooser(sharingIntent, "Complete action using"));    	
    }
	
	//评价应用
	public void StartRateDlg()
	{
		// Code 7 makes the handler run appStartRateActivity.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 7);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
    private void appStartRateActivity() {
        // The market: scheme with this package id opens the store page for this app.
        String url = "market://details?id=" + getPackageName();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(i);
        } catch (Exception e) { 
            // Can happen when Market isn't installed; nothing to do.
        }
    }
	
	/**
	 * Destroys the banner and empties both containers but leaves relout attached, so the next
	 * DealStartAd reuses it. A second call in a row does nothing more, as every field it touches
	 * is already null or empty.
	 */
	public void DealEndAd() {         
		if (adView != null){
			adView.destroy();
			adView = null;
		}
		if (layout != null){
			layout.removeAllViews();
		}
		if (relout != null){
			relout.removeAllViews();
		}
	}

	
	/** 
	* 按频率显示游戏广告 
	*/
	public void StartGameAd() {
		// Code 8 makes the handler run gameAdExec.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 8);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Example: a stored counter of 4 becomes 5, reaches GAMEAD_SHOW_FREQ and tries the ad. If it
	 * shows, 0 is stored; if not, 5 is stored and the next call tries again at 6. A stored 1 just
	 * becomes 2.
	 */
	private void gameAdExec() {
		int notShowCounter = gameAdGetNotShowCounter();
		if(++notShowCounter >= GAMEAD_SHOW_FREQ) {
			if (gameAdInstall()) {
				notShowCounter = 0;
			}
		}
		gameAdUpdateNotShowCounter(notShowCounter);
	}
	
	
	/**
	 * Returns true only when GameAd allowed the ad and gameAdShow ran, which is what resets the
	 * counter.
	 */
	private boolean gameAdInstall() {
		boolean ok = false;

		if (GameAd.checkShowGameAd()) {
			gameAdShow();
			ok = true;
		}
		
		return ok;
	}
	
	
	public void adInterstitialInit()
	{
		// Runs on the UI thread through runOnUiThread rather than mHandler.
		runOnUiThread(new Runnable(){
		public void run() {
            innerAdInterstitialInit();
		}});
	}
	
	private void innerAdInterstitialInit()
	{
		// The old interstitial reference is only dropped, so the block below always builds a new
		// one.
		if (mAdInterstitial != null) {
            mAdInterstitial = null;
        }
        if (mAdInterstitial == null) {
            mAdInterstitial = new InterstitialAd(this);
            mAdInterstitial.setAdUnitId(idstr);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The load starts here; the listener set next has empty callbacks, so load and close
            // events cause nothing.
            mAdInterstitial.loadAd(adRequest);
            mAdInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

				}

				@Override
				public void onAdLoaded() {
					
				}
			});
        }
	}
	
	public void adInterstitialShow()
	{
		runOnUiThread(new Runnable(){
		public void run() {
            // Shows the ad only if it has finished loading; otherwise the call is dropped and no
            // show is queued.
            if(mAdInterstitial!=null)
            {	
            	if(mAdInterstitial.isLoaded())
            	{	
            		mAdInterstitial.show();
            	}
            }
		}});
		
	}

	public void adInterstitialFree()
	{
		// Clears the reference on the calling thread; adInterstitialShow then does nothing until
		// adInterstitialInit runs again.
		mAdInterstitial=null;
	}

	/** 
	* 展示ga广告，无视状态参数。 
	*/
	private void gameAdShow() {
		// Opens AdSplash with "Dialog_is_exit" set to false, without checking the counter or
		// GameAd's state.
		Intent intent = new Intent();
		intent.setClass(this, AdSplash.class);
		intent.putExtra("Dialog_is_exit", false);
		startActivity(intent);
	}
	
	
	private int gameAdGetNotShowCounter() {
		// Both values come from the application's shared settings; the counter defaults to -1 and
		// the play count to 0.
		int gameAdNotShowCounter = SLDemoApplication.mBaseSettings
				.getInt("gamead_notshow_counter", -1);
		int playCounter = SLDemoApplication.mBaseSettings.getInt(
				"playCounter", 0);
		// A value of -1 means no counter has been stored yet. A player with playCounter of 2 or
		// more starts at GAMEAD_SHOW_FREQ, so the first StartGameAd call already reaches the
		// threshold. Otherwise the fifth call does.
		if (gameAdNotShowCounter == -1) {
			if (playCounter >= 2) {
				gameAdNotShowCounter = GAMEAD_SHOW_FREQ;
			} else {
				gameAdNotShowCounter = 0;
			}
		}
		return gameAdNotShowCounter;
	}

	
	private void gameAdUpdateNotShowCounter(int c) {
		// commit writes synchronously, so the next gameAdGetNotShowCounter reads the new value.
		SLDemoApplication.mBaseSettings.edit()
				.putInt("gamead_notshow_counter", c).commit();
	}
	
    public void finish() {
    	// Calls the application's exit before the normal finish; handler code 5 also ends here.
    	SLDemoApplication.exit();
        super.finish();
    }
    
    
    void GetLocalLan()
    {
    	// Code 20 makes the handler run LocalLanStr.
    	Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 20);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
    }
    
    void LocalLanStr()
    {
    	String localstr=Locale.getDefault().getLanguage();
    	// Sends the language code of the default locale, such as "en", to Unity.
    	UnityPlayer.UnitySendMessage("FbMan", "OnUserLocalLan", localstr);
    }
    
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String localstr=Locale.getDefault().getLanguage();
		if(!localstr.equals("zh")&&!localstr.equals("zh_CN"))
		{
			switch (requestCode) {
				case REAUTH_ACTIVITY_CODE:
					Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
					break;
				case PICK_FRIENDS_ACTIVITY:
					break;
		
				default:
					super.onActivityResult(requestCode, resultCode, data);
					Session session = Session.getActiveSession();
					session.onActivityResult(this, requestCode, resultCode, data);
					break;
			}
		}
	}
    
    
    /**
     * Called by SessionStatusCallback when the token updates after new permissions; it retries the
     * saved score only if a post was waiting.
     */
    void tokenUpdated() {
        if (pendingPost) {
			publishHightScores(pubscores);
        }
    }
    
	/*
	 * 登陆FB
	 */
	public void StartFacebookLogin()
	{
		// Code 11 makes the handler run FbLogin.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 11);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 返回一个字符串到Unity 
	 */
	public void getstr()
	{
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 12);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
		
	/*
	 * 检测FB是否打开
	 */
	public void FbisOpen()
	{
		// Code 13 makes the handler run ensureOpenSession, which answers Unity with the session
		// state.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 13);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 获取FB用户信息
	 */
	public void FbUserData()
	{
		// Code 14 makes the handler run makeMeRequest with the session active at that moment.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 14);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 发Feed
	 */
	public void FbFeedApp(int scores)
	{
		// Code 15 with "SCORE" makes the handler run publishFeedDialog.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 15);
		bundle.putInt("SCORE", scores);
    	msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 发Request
	 */
	public void FbSendRequest()
	{
		// Code 16 makes the handler run sendRequestDialog.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 16);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 成绩 Publish
	 */
	public void FbPublishHightScore(int scores)
	{
		// Code 17 with "SCORE" makes the handler run publishHightScores.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 17);
		bundle.putInt("SCORE", scores);
    	msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * FB Logout
	 */
	public void FbLogOut()
	{
		// Code 18 makes the handler run logout.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 18);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 获取好友成绩
	 */
	public void FbScores()
	{
		// Code 19 makes the handler run MakeMyFriendsScore.
		Message msg = mHandler.obtainMessage();
    	Bundle bundle = new Bundle();
    	bundle.putInt("STATE", 19);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	
	/*
	 * 实现功能函数 Facebook
	 */
	
    private void FbLogin() {
        // Opens a session with the login screen allowed when none is open; if one is already open
        // nothing happens and Unity is not told. Success reaches Unity through statusCallback.
        Session session = Session.getActiveSession();
        if (session == null) {
			Session.openActiveSession(this,true,statusCallback);           
        } else if (!session.isOpened()) {
            Session.openActiveSession(this,true,statusCallback);
        }
    }
    
	private void ensureOpenSession() {
        // Unity gets "true" and then the access token only for an opened session; in every other
        // case it gets "false" alone.
        String bOpen="true";
        Session session = Session.getActiveSession();
        if (session == null) {    
            bOpen="false";
            UnityPlayer.UnitySendMessage("FbMan", "OnSureOpenSession", bOpen);
        } else {
            if(session.isOpened()){
            	UnityPlayer.UnitySendMessage("FbMan", "OnSureOpenSession", bOpen);
                UnityPlayer
	            .UnitySendMessage("FbMan", "OnFbAcessToken",session.getAccessToken());
            }else{
            	bOpen="false";
            	UnityPlayer.UnitySendMessage("FbMan", "OnSureOpenSession", bOpen);
            }        
        }
	}
    
	/* 
	 * Get User Name And ID
	 */
	private void makeMeRequest(final Session session) {
	    // Runs asynchronously. The callback drops the result if another session became active
	    // meanwhile, and otherwise sends the user's id and then their name as two messages.
	    Request request = Request.newMeRequest(session,
	          new Request.GraphUserCallback() {
	            @Override
	            public void onCompleted(GraphUser user, Response response) {
	              if (session == Session.getActiveSession()) {
	                if (user != null) {
	                	UnityPlayer.UnitySendMessage("FbMan", "OnFbUserId", user.getId());
	                	UnityPlayer.UnitySendMessage("FbMan", "OnFbUserName", user.getName());
	                }
	              } 
	              if (response.getError() != null) {
	              }
	            }
	          });
	       request.executeAsync(); 
	}
	
	/* 
	 * Get friends and Scores
	 */
	 private void MakeMyFriendsScore() { 
		 // Flattens every parseable entry into one comma list of score, name, id triples. For
		 // example, two entries give "120,A,1,90,B,2". An entry that fails to parse is skipped,
		 // and empty data still sends "". With no graph object, Unity gets no message.
		 Request request = newScoresRequest(Session.getActiveSession(),
	        new Request.Callback() {

	            @Override
	            public void onCompleted(Response response) {
	                if (null != response) {
	                	String ResStr="";
	                	
	                    GraphObject graphObj =response.getGraphObject();
	                    if(null != graphObj) {
	                    	JSONArray dataSet = (JSONArray) graphObj.getProperty("data");
		                    if(dataSet.length()>0)
		                    {
		                    	for(int i=0;i<dataSet.length();i++)
		                    	{
		                    		JSONObject currentUser = dataSet.optJSONObject(i);
		                    		if (currentUser != null)
		                    		{
		                    			try {
			                    			int scores=currentUser.getInt("score");
			                    			JSONObject userobj=currentUser.getJSONObject("user");
			                    			String username=userobj.getString("name");
			                    			String userid=userobj.getString("id");
			                    			// A separator is added before every entry except the
			                    			// first one sent.
			                    			if(ResStr.length()>0)
			                    				ResStr+=",";
		                    				ResStr+=scores+","+username+","+userid;
		                    			} catch (JSONException e) {
			                    			e.printStackTrace();
			                    		}
		                    		}
		                    	}
		                    }
		                    //调用unity方法显示分数列表
		                    UnityPlayer
		                    .UnitySendMessage("FbMan", "OnGetScores",ResStr);
	                    }
	                    
	                }
	            }
	        });
	        request.executeAsync();
	 	}
	
	 private Request newScoresRequest(Session session, Request.Callback callback) {
		 // Builds a request to the "<app_id>/scores" path with no parameters and no HTTP method
		 // given.
		 return new Request(session, getString(R.string.app_id)
			        + "/scores", null, null, callback);
	 }

	 
	/* 
	 * Post Feed
	 */
    private void publishFeedDialog(int Score) {
        // Fills the feed dialog's fields with the score, a store link from the package name and a
        // picture. The outcome only shows a toast; nothing goes back to Unity.
        Bundle params = new Bundle();
        params.putString("name", "Racing Moto");
        params.putString("caption", "I just Get "+Score+" Stars in Racing Moto!");
        params.putString("description", "An exciting mountain bike adventure game, Navigate your motorcross through a landscape riddled with challenges.");
        params.putString("link", "https://play.google.com/store/apps/details?id=" + getPackageName());
        params.putString("picture", "http://img.example/fbimg/racingmotofb.png");

        WebDialog feedDialog = (
            new WebDialog.FeedDialogBuilder(this,
                Session.getActiveSession(),
                params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values,
                    FacebookException error) {
                    // With no error, a present "post_id" means the story was posted and its
                    // absence means the user cancelled.
                    if (error == null) {
                        // When the story is posted, echo the success
                        // and the post Id.
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            Toast.makeText(FlowTapActivity.this,
                                "Posted story, id: "+postId,
                                Toast.LENGTH_SHORT).show();
                        } else {
                            // User clicked the Cancel button
                            Toast.makeText(getApplicationContext(), 
                                "Publish cancelled", 
                                Toast.LENGTH_SHORT).show();                                
                        }
                    } else if (error instanceof FacebookOperationCanceledException) {
                        // User clicked the "x" button
                        Toast.makeText(getApplicationContext(), 
                            "Publish cancelled", 
                            Toast.LENGTH_SHORT).show();
                    } else {
                        // Generic, ex: network error
                        Toast.makeText(getApplicationContext(), 
                            "Error posting story", 
                            Toast.LENGTH_SHORT).show();
                    }

                }
                
            }) 
            .build();
        feedDialog.show();
	}
    
	/* 
	 * Send Request
	 */	
	private void sendRequestDialog() {
	    // Opens the request dialog with a fixed message; the result only shows a toast.
	    Bundle params = new Bundle();
			params.putString("message", "Try to beat my Stars on Racing Moto, have a great day!"); 
			WebDialog requestsDialog = (
					new WebDialog.RequestsDialogBuilder(this,
					Session.getActiveSession(),
					params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					public void onComplete(Bundle values, FacebookException error) {  
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(getApplicationContext(), 
										"Request cancelled", 
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), 
										"Network Error", 
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A present "request" id means the request was sent; with no error and
							// no id, the dialog was cancelled.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(getApplicationContext(),"Request sent", Toast.LENGTH_SHORT).show();                     
							} else {
								Toast.makeText(getApplicationContext(),"Request cancelled", Toast.LENGTH_SHORT).show();                     
							}
						}   
					}
					})
					.build();
			requestsDialog.show();
		}
	
	 
	 /* 
	  * Request publish permissions
	  */
	 void requestPublishPermissions(Session session) {
	     // Asks for publish permissions with EVERYONE as audience. The answer returns through
	     // onActivityResult with REAUTH_ACTIVITY_CODE, and a new token then reaches tokenUpdated
	     // through the status callback.
	     if (session != null) {
	         Session.NewPermissionsRequest newPermissionsRequest = new Session
	             .NewPermissionsRequest(this, PERMISSIONS)
	             .setDefaultAudience(SessionDefaultAudience.EVERYONE)
	             .setRequestCode(REAUTH_ACTIVITY_CODE);
	         session.requestNewPublishPermissions(newPermissionsRequest);
	     }
	 }
	  
	 /* 
	  * Publish hight score
	  */
    private void publishHightScores(int score){
    	// Cleared first, so a retry from tokenUpdated runs once and sets the flag again only if
    	// permission is still missing.
    	pendingPost = false;
    	// With no open session there is no one to post for, and Unity is told the post failed.
    	Session session = Session.getActiveSession();
    	if (session == null || !session.isOpened()) {
    		UnityPlayer.UnitySendMessage("FbMan", "OnPublishResult","false");
    		return;
    	}
    	List<String> permissions = Session.getActiveSession().getPermissions(); 
        // If the session lacks "publish_actions", the score is parked in pubscores and posted
        // after the permission grant instead of now.
        if (!permissions.containsAll(PERMISSIONS)) { 
            pendingPost = true; 
            pubscores=score;
            requestPublishPermissions(Session.getActiveSession());      
        }else{
		
	        Bundle fbParams = new Bundle();
	        // The Graph request takes the score as a string parameter.
	        fbParams.putString("score",""+score); 
	        Request postScoreRequest = new Request (
	        	Session.getActiveSession(), "me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						FacebookRequestError error = response.getError();
						if (null != error) {
							// Only failure reaches Unity; success is only logged.
							UnityPlayer.UnitySendMessage("FbMan", "OnPublishResult","false");
							Log.e("PlugIN", "Posting Score to Facebook failed: " + error.getErrorMessage());
						} else {
							Log.i("PlugIN", "Score posted successfully to Facebook");
						}
					}
	        });
	        Request.executeBatchAsync(postScoreRequest);															// send request
       }
    }
        
    /* 
     * Facebook LogOut
     */
    private void logout() {
        Session session = Session.getActiveSession();
        // Closes and also clears the cached token, so onCreate will not reopen it silently on the
        // next start.
        if ((session != null) && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
        // Unity is told "false" whether or not a session was open.
        UnityPlayer
        .UnitySendMessage("FbMan", "OnSureOpenSession","false");
    }
        
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    	
    	String localstr=Locale.getDefault().getLanguage();
		if(!localstr.equals("zh")&&!localstr.equals("zh_CN"))
		{
    		Session session = Session.getActiveSession();
    		// Stores the session in the state bundle so onCreate can restore it with
    		// restoreSession.
    		Session.saveSession(session, outState);
    	}
    }
    	
    @Override
	public void onStart() {
	    super.onStart();
	    String localstr=Locale.getDefault().getLanguage();
		if(!localstr.equals("zh")&&!localstr.equals("zh_CN"))
		{
	    	// Adds the status callback on start, paired with its removal in onStop, so session
	    	// changes reach this activity only while it is visible.
	    	Session.getActiveSession().addCallback(statusCallback);
		}
	}
	@Override
	public void onStop() {
	    super.onStop();
	    String localstr=Locale.getDefault().getLanguage();
		if(!localstr.equals("zh")&&!localstr.equals("zh_CN"))
		{
			Session.getActiveSession().removeCallback(statusCallback);
		}
	}
	/**
	 * On OPENED it sends the access token and then "true" to Unity's OnLogin; on
	 * OPENED_TOKEN_UPDATED it retries any waiting score post. Every other state, including a
	 * failed login, sends nothing.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Respond to session state changes
        	if(state==SessionState.OPENED){              
        		 UnityPlayer
                         .UnitySendMessage("FbMan", "OnFbAcessToken",session.getAccessToken());
        		 UnityPlayer
                         .UnitySendMessage("FbMan", "OnLogin","true");
        	}else if (state.equals(SessionState.OPENED_TOKEN_UPDATED)){
        		tokenUpdated();
        	}
        }
   }
}
