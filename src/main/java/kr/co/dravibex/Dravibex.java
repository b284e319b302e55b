/*
 * Drives one 3D ad from request to teardown. loadAd checks the OS version and free storage, resets
 * per-ad state and creates a Handler whose message 2 leads to startEngine and DravibexAdRequester,
 * and whose message 1 reports a network failure; startAdlib then builds the adlib object around
 * that handler. loadDravibexView configures the DravibexViewLoader, and showAdView attaches it and
 * builds the menu and contents views on the main thread. Engine events arrive in onTrigger, which
 * starts the contents once adReceived and contentsReady both hold, runs a one-second view timer
 * and counts interactions. closeAd, destroy and sendReportAndRelease tear everything down, with
 * the view release posted to the main looper.
 */
package kr.co.dravibex;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.adrra.trid.OnNotifyListener;
import com.mocoplex.adlib.adrra.trid.TriDLoader;
import com.mocoplex.adlib.util.LogUtil;
import com.mocoplex.adlib.util.d;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import kr.co.dravibex.DravibexConstans.AdEvent;
import kr.co.dravibex.DravibexConstans.AdStatus;
import kr.co.dravibex.DravibexConstans.ContentsEvent;
import kr.co.dravibex.DravibexConstans.DownloadStatus;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.IconAlign;
import kr.co.dravibex.DravibexConstans.MenuState;
import kr.co.dravibex.DravibexConstans.VRAlign;
import kr.co.dravibex.exception.NoDiskSpaceException;
import kr.co.dravibex.exception.UnsupportedOsException;

/**
 * Coordinates one 3D ad: loads the ad through the adlib object, builds the DravibexViewLoader,
 * reacts to contents events and sends impression, duration, interaction and expand reports.
 * Listener callbacks go to adListener, which destroy() clears, so events after destroy reach
 * nobody.
 */
public class Dravibex implements DravibexViewListener, DravibexCallback{

	/**
	 * Non-null only when the context is an Activity; otherwise closeAd's flicker cleanup and
	 * removeAdView do nothing, and showAdView fails with INTERNAL_ERROR if it must find
	 * contentFrame itself.
	 */
	protected Activity activity = null;
	protected Context context = null;
	/**
	 * Parent the view loader is added to; when null, showAdView uses the parent of the first child
	 * of the activity content root and keeps it for later loads.
	 */
	protected FrameLayout contentFrame;
	/**
	 * Rebuilt by startAdlib on every load; destroy calls onDestroy on it and clears it.
	 */
	com.mocoplex.adlib.a adlibAd;
	
	public String adlibKey=null;
	public DravibexType dravibexType = null;
	public DravibexAdListener adListener = null;	
	
	/**
	 * Handed to the view loader in loadDravibexView, so changes take effect on the next load.
	 */
	protected MenuState menuState = MenuState.CLOSE_ONLY;
	/**
	 * Impression, view, interaction and expand URLs all come from parseAdResponse; destroy clears
	 * them.
	 */
	private String impUrl = null;
	private String viewUrl = null;
    private String interactionUrl = null;
    private String expandUrl = null;
    /**
     * Copied into the view loader in goToAppIfReady, together with pakPath.
     */
    private String pickyData = "";
    protected String pkgType = null;
    
    /**
     * Ticks counted by the view timer; reset by every sendImpressionReport call and on
     * LOADING_REQUEST.
     */
    int timerCount = 0;
    /**
     * Tick count at which the DURATION report fires; 3 unless the response carries cg_time.
     */
    int cgTime = 3;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * Set by sendReportAndRelease and cleared by loadAd; while it is set, timer ticks already
     * queued on the main thread are ignored.
     */
    boolean timerStopped = false;
    
    /**
     * Total interaction count that triggers the IRCNT report; 1 unless the response carries
     * cg_ircnt.
     */
    private int interactionCheckCount = 1;
    /**
     * One counter per action number, at index action number minus 1; the ten values fill {IDX01}
     * to {IDX10} in the interaction URL.
     */
    private int[] interactionCounts = new int[10];

    /**
     * Set by countInteraction once any interaction is counted, and cleared after the interaction
     * URL is built in sendReportAndRelease.
     */
    private boolean hasPendingReport = false;
    
    /**
     * Maps "idx" plus a two-character element number to its action_no and action_value.
     */
    private JSONObject ruleJson = null;
    /**
     * Both stamps use the yyyyMMddHHmmss pattern, for example 20240101093000, and fill {START} and
     * {END} in the view URL.
     */
    private String startTime = null;
    private String endTime = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    
    protected DravibexAdRequester adRequester = null;
	protected DravibexViewLoader viewLoader;
	protected DravibexDownloadListener downloadListener;
	
	protected DravibexViewListener viewListener = null;
	
	protected OnNotifyListener notifyListener = null;
	
	protected Handler handler = null;
	
	/**
	 * Set only when the impression Handler receives message 2; until then sendImpressionReport
	 * returns without doing anything.
	 */
	protected boolean impressionSent = false;
	public boolean clicked = false;
	boolean testMode = false;
	boolean secureMode = false;
	/**
	 * When false, startAdlib creates the adlib object without calling its onResume.
	 */
	boolean resumeAfterCreate = true;
	/**
	 * Selects request(true) instead of request(false) in startEngine.
	 */
	boolean preloadMode = false;
	/**
	 * Always true here; passed to the view loader in loadDravibexView.
	 */
	private boolean contentsViewTop = true;
	
	/**
	 * Set from the response's pak_path; goToAppIfReady needs it to be non-empty to start the
	 * contents.
	 */
	protected String pakPath = "";
	/**
	 * "NONE" means loadDravibexView picks a default for the type; the chosen value is kept for
	 * later loads.
	 */
	public String  alignment = "NONE";
	/**
	 * Set when the loadAd Handler receives any message; the 1.5-second check in startAdlib fails
	 * the load while it is still false.
	 */
	protected boolean adLoaded = false;
	protected boolean contentsReady = false;
	protected boolean adReceived = false;
	
	/**
	 * Set on LOADING_COMPLETE; it gates the FORCED_CLOSE event in closeAd and the TERMINATED
	 * status in sendReportAndRelease.
	 */
	protected boolean closeRequested = false;
	
	/**
	 * When false, neither showAdView nor goToAppIfReady runs from the automatic paths.
	 */
	protected boolean autoStart = true;
	
	/**
	 * Copied into the requester on each startEngine call; destroy resets it.
	 */
	protected boolean waitForDownload = false;
	
	protected boolean soundRemoved = false;
	
	/**
	 * Constructor
	 *
	 * @param cont : context
	 * @param contFrame : Content FrameLayout
	 */
	public Dravibex(Context cont,FrameLayout contFrame) {
		
		// initContext must run first so that StorageChecker is initialised before loadAd uses it.
		initContext(cont);
		contentFrame = contFrame;
	}
	
	/**
	 * Without a frame, showAdView finds the content root itself, which needs an Activity context.
	 */
	public Dravibex(Context cont) {
		
		initContext(cont);
	}
	
	private void initContext(Context cont){
		
		context = cont;
		// Prepares StorageChecker, which loadAd uses for its OS-version and free-space checks.
		StorageChecker.getInstance().init(context);
		
		try{
			// A context that is not an Activity throws ClassCastException here, which leaves
			// activity null.
			activity = (Activity)context;
		} catch(Exception e){
			activity = null;
			LogUtil.getInstance().a(getClass(), e);
		}
	}
	
	private void startAdlib(String key){
		
		// Only one adlib object exists at a time; the previous one is shut down before it is
		// replaced.
		if(adlibAd!=null){
				adlibAd.onDestroy(context);
				adlibAd = null;
		}
		
		adLoaded = false;
		
		// The timeout is armed only when a handler exists; new Handler() binds to the calling
		// thread's Looper.
		if(handler!=null){
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					// Fires 1500 ms later; if the adlib Handler has received no message by then,
					// the load fails with NETWORK_TIMEOUT_ERROR and everything is torn down.
					if(!adLoaded){
						notifyFailed(AdError.NETWORK_TIMEOUT_ERROR);
						destroy();
					}
				}
				
			}, 1500);
		}
		
		// The adlib object gets the current handler and downloadListener, so later loads must
		// rebuild it to pick up new ones.
		adlibAd = new com.mocoplex.adlib.a(key,handler,downloadListener);
		adlibAd.setAdlibTestMode( testMode );
		adlibAd.a(secureMode);
		adlibAd.onCreate(context);
		if(resumeAfterCreate)
			adlibAd.onResume(context);
	};
	
	/**
     * Set whether to show the x button.
     * x 버튼을 표시/해제 한다.
     *
     * @param bShowCloseButton / true 일 경우 x 버튼을 표기, false 일 경우 표기하지 않음
     */
	public void setCloseButton(boolean bShowCloseButton) {
		
		// false selects MenuState.DISABLE; any other menu state must be set through
		// setDravibexMenuState.
		if(bShowCloseButton)
			this.menuState = MenuState.CLOSE_ONLY;
		else
			this.menuState = MenuState.DISABLE;
	}
	
	/**
     * Set 3D menu show state
     *
     * @param m 3D 컨텐츠의 메뉴 상태를 설정한다
     */
	public void setDravibexMenuState(MenuState m){
		
		menuState = m;
	}
	
	/**
     * Set whether to run the test mode. You should turn off the test mode when ship the app.
     *
     * @param testm
     *            테스트 모드의 설정 여부(설정 시 모든 광고 플랫폼이 테스트 모드로 작동한다.)
     */
    public void setTestMode(boolean testm) {
    	
    	// Before an adlib object exists the flag is only stored, and startAdlib applies it later.
    	if( this.adlibAd == null) {
    		this.testMode = testm;
    		return;
    	}
    	else{
    		this.adlibAd.setAdlibTestMode(testm);
    		this.testMode = testm;
    	}
	}
    
    /**
     * Set 3D ad listener.
     *
     * @param lis
     *            3D Ad Listener
     */
    public void setAdListener( DravibexAdListener lis ) {
		
    	this.adListener = lis;
	}
    
    public String getAdlibKey(){
		
		return adlibKey;
	}
    
    /**
     * Occurs when application did become active.
     * 애플리케이션이 활성화 될 때 호출된다.
     */
    public void onResume( ) {

    	// Does nothing until loadDravibexView has created a view loader; the same holds for
    	// onPause.
    	if(viewLoader!=null)
    		viewLoader.onResume();
	}

    /**
     * Occurs when application did become inactive.
     * 애플리케이션이 비활성화 될 때 호출된다.
     */
    public void onPause( ) {
    	
    	if(viewLoader!=null)
    		viewLoader.onPause();
	}
    
    /**
     * 3D 광고를 닫는다.
     * 컨텐츠 로딩이 끝난 상태라면 AdEvent.FORCED_CLOSE 를 알리고, destroy 를 실행한다.
     */
    public final void closeAd(){
    	// Must come before destroy, because destroy clears adListener; closeRequested is true only
    	// after LOADING_COMPLETE.
    	if(closeRequested)
    		notifyEvent(AdEvent.FORCED_CLOSE);
		
		// TERMINATED is reported inside destroy, before the listener is cleared.
		destroy();
		
		// Also drops the zero-size flicker SurfaceView put in by addFlickerView; only the first
		// view tagged "DravibexFlicker" is removed.
		if(activity!=null){
			
			try{
				
				ViewGroup rootView = activity.findViewById(android.R.id.content);
				
				if(rootView!=null){
					
					for(int i=0; i<rootView.getChildCount(); i++){
						
						View v = rootView.getChildAt(i);
						// A tag that is not a String throws here; the catch logs it and ends the
						// search.
						if(v!=null && v.getTag()!=null && ((String)v.getTag()).equals("DravibexFlicker")){
							rootView.removeView(v);
							break;
						}
					}
				}
			}catch(Exception e){
				LogUtil.getInstance().b(getClass(), e);
			}
		}
		
		// Once this is null, the wrapper created in downloadEngine stops forwarding download
		// status.
		downloadListener = null;
	}
    
    /**
     * 광고 동작을 정지하고 자원을 해제한다.
     */
    public final void destroy() {
    	// Runs first so the pending interaction URL is used, and TERMINATED is delivered, before
    	// the URLs and listeners below are cleared.
    	sendReportAndRelease(true);
    	
    	if(adlibAd!=null){
    		adlibAd.onDestroy(context);
    		adlibAd = null;
    	}
    	waitForDownload = false;
    	adlibKey="";
    	dravibexType = null;
    	impUrl = null;
    	viewUrl = null;
        interactionUrl = null;
        expandUrl = null;
        pickyData = "";
        adListener = null;
        viewListener = null;
        notifyListener = null;
        // With handler null, the Handler made in loadAd ignores later messages, and startAdlib
        // skips its timeout.
        handler = null;
        
        cancelTimer();
	}
    
    /**
     * Sends any pending interaction report, stops the view timer, tears down the view loader and
     * removes the ad view.
     * With full true and loaded contents it also reports TERMINATED. The view work is posted to
     * the main thread, so it runs after this returns; viewLoader stays non-null until then.
     */
    protected final void sendReportAndRelease(boolean full){
    	
    	// the pending report is kept when there is no interaction url
    	if(hasPendingReport && interactionUrl!=null){
        	// Example: counts 2,0,…,0,1 turn {IDX01} into 2 and {IDX10} into 1; indexes 0 to 8 use
        	// the two-digit form {IDX0n}.
        	try{
        		String transInteractionURL = interactionUrl;
        		
        		for(int i=0; i<interactionCounts.length; i++){
    				if(i<9)
    					transInteractionURL = transInteractionURL.replace("{IDX0" + (i + 1) + "}", ""+interactionCounts[i]);
    				else
    					transInteractionURL = transInteractionURL.replace("{IDX" + (i + 1) + "}", ""+interactionCounts[i]);
    			}

    			LogUtil.getInstance().b(getClass(), "[GI] sendReport [transInteractionURL] : "+transInteractionURL);
    			// A failure here is only logged, and the pending flag is still cleared below.
    			new d().a(transInteractionURL, null, d.a.GET);
        	}catch(Exception e){
        		LogUtil.getInstance().a(getClass(), e);
        	}
        	hasPendingReport = false;
    	}
    	
    	// Set before cancelling, so a tick already posted to the main looper does not count.
    	timerStopped = true;
    	cancelTimer();
    	
    	// Pause and destroy run immediately on the caller's thread; the view teardown is posted
    	// below.
    	if(viewLoader!=null){
    		viewLoader.onPause();
    		viewLoader.onDestroy();
    	}
		
		// memory release task should be done on main thread
		try{
	        new Handler(Looper.getMainLooper()).post(new Runnable() {
	            
	            @Override
	            public void run() {
	            	
	    			// Checked again inside the task because an earlier posted release may already
	    			// have cleared viewLoader.
	    			if( viewLoader != null) {
	    				
	    				if(viewLoader.contentsView!=null){
	    					viewLoader.contentsView.release();
	    					viewLoader.contentsView = null;
	    				}
	    				
	    				if(viewLoader.menu!=null){
	    					viewLoader.menu = null;
	    				}
	    				
	    				if(viewLoader.contentsLayout!=null){
	    					viewLoader.removeView(viewLoader.contentsLayout);
	    					viewLoader.contentsLayout.removeAllViews();
	    					viewLoader.contentsLayout = null;
	    				}
	    				
	    				viewLoader.removeAllViews();
	    				// After this, loadDravibexView creates a fresh loader on the next load.
	    				viewLoader = null;
	    				
	    				System.gc();
	    			}
	    			
	    			// Runs even when viewLoader was already null, so a leftover "DravibexView"
	    			// child is still removed.
	    			removeAdView();
	            }
	        });
		} catch(Exception e){
			e.printStackTrace();
		}
    	
    	// Only a full release after LOADING_COMPLETE reports TERMINATED, and it does so at most
    	// once per load.
    	if(full && closeRequested){
    		notifyStatus(AdStatus.TERMINATED);
    		closeRequested = false;
    	}
    }
    
    // this can be null
    protected void downloadEngine(String key, final DravibexDownloadListener listener){
    	
    	// The wrapper forwards status only while this.downloadListener is set and the caller
    	// passed a listener.
    	downloadListener = new DravibexDownloadListener(){
    		
    		@Override
    		public void onDownload(DownloadStatus status) {
    			if(downloadListener!=null && listener!=null)
    				listener.onDownload(status);
    		}
    	};
    	
    	// Reuses whatever handler is current, which may be null after destroy, so no timeout is
    	// armed then.
    	startAdlib(key);
    }
    
	/**
     * Start loading ad for specific Dravibex type.
     *
     * @param key
     *            애드립 키
     * @param type
     *            3D 광고 타입
     */
	public void loadAd( String key, DravibexType type ) {
		
		// Without a context the call returns silently, and no failure is reported.
		if(context==null)
			return;
		
		// Cleared so that startAdlib hands the adlib object no download listener from an earlier
		// downloadEngine call.
		downloadListener = null;
		
		// Only a VIRTUAL load does a full release, so only that path can report TERMINATED for the
		// previous ad.
		sendReportAndRelease(type==DravibexType.VIRTUAL);
        
        try{
            // Throws UnsupportedOsException, which is caught below as
            // DRAVIBEX_NOT_SUPPORT_OS_VERSION.
            StorageChecker.getInstance().checkOsVersion();
            long freeStorage = -1;
            
            // API 18 (JELLY_BEAN_MR2) and above use getAvailableBytes; older versions use the
            // compat variant.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
            	freeStorage = StorageChecker.getInstance().getAvailableBytes();
            else
            	freeStorage = StorageChecker.getInstance().getAvailableBytesCompat();
            
            // Needs at least 100 MB free (104,857,600 bytes); below that the load fails with
            // DRAVIBEX_NO_DISK_SPACE.
            if (freeStorage < 100*1024*1024)
            {
                throw new NoDiskSpaceException("No space left on device");
            }
        }catch(NoDiskSpaceException e){
            notifyFailed(AdError.DRAVIBEX_NO_DISK_SPACE);
            e.printStackTrace();
            return;
        }catch(UnsupportedOsException e){
        	notifyFailed(AdError.DRAVIBEX_NOT_SUPPORT_OS_VERSION);
            e.printStackTrace();
            return;
        }
        
        // Per-ad state is reset before the new handler exists, so stale messages cannot act on it;
        // contentsReady is left as it was.
        adReceived = false;
        pakPath = "";
        adlibKey = key;
        this.dravibexType = type;
        this.viewUrl = null;
        interactionCounts = new int[10];
        clicked = false;
        impressionSent = false;
        timerStopped = false;
        
        if(handler!=null){
        	handler=null;
        }
        
        // Bound to the calling thread's Looper, so loadAd must run on a thread that has one.
        handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Once destroy clears handler, any message that arrives late is dropped.
				if(handler!=null){
					adLoaded = true;
					// Message 2 starts the requester, message 1 reports NETWORK_ERROR, and any
					// other message only marks the ad as loaded.
					if(msg.what==2)
						startEngine();
					else if(msg.what==1){
						notifyFailed(AdError.NETWORK_ERROR);
					}
				}
			}
        	
        };
        
        startAdlib(key);
	}
    
    protected final void startEngine(){
    	
    	// Without a type set by loadAd, the request cannot be made and DRAVIBEX_NO_TYPE is
    	// reported.
    	if(dravibexType==null){
			
			notifyFailed(AdError.DRAVIBEX_NO_TYPE);
    		
    	} else{
    		
            // Created once and reused for later loads, so waitForDownload is copied on every call.
            if (adRequester == null)
                adRequester = new DravibexAdRequester(this.context, this, this);
            adRequester.waitForDownload = waitForDownload;
            
			if (!preloadMode) {
				// The requesting flag blocks a second request while one is marked as running; both
				// branches differ only in the argument passed to request.
				if (!adRequester.requesting) {
					adRequester.requesting = true;
					adRequester.dravibexType = dravibexType;
					adRequester.request(false);
				}
			}
			else {
				if (!adRequester.requesting) {
					adRequester.requesting = true;
					adRequester.dravibexType = dravibexType;
					adRequester.request(true);
				}
			}
    		
    	}
    }
    
    /**
     * parse ad from json object
     * 
     * @param obj Response in Response listener.
     * @return Returns parsing result
     */
    public final String parseAdResponse( Object obj ) {
    	
    	// Codes: "0" the view is ready, "1" no engine path, "3" the view loader is missing or not
    	// ready, "5" any exception while parsing.
    	String termCode="";
    	
    	try{
    		
            JSONObject data = (JSONObject) obj;
            JSONObject ad = data.getJSONObject("ad");
            
            // cg_time, cg_ircnt, rule, view and interaction are optional; a missing key keeps the
            // earlier or default value.
            try{
            	cgTime = ad.getInt("cg_time");
            }catch(Exception e){}
            
            try{
            	interactionCheckCount = ad.getInt("cg_ircnt");
            }catch(Exception e){}
            
            // imp is required, so a missing key throws and the result becomes "5".
            this.impUrl = ad.getString("imp");
            
            try{
            	this.ruleJson = ad.getJSONObject("rule");
            }catch(Exception e){}
            
            try{
            	this.viewUrl = ad.getString("view");
            }catch(Exception e){}
            
            try{
            	this.interactionUrl = ad.getString("interaction");
            }catch(Exception e){}
            
            if(!ad.isNull("expand"))
            	this.expandUrl = ad.getString("expand");
            
            if(!ad.isNull("pkg_type"))
            	this.pkgType = ad.getString("pkg_type");
            
            if(!ad.isNull("picky"))
            	this.pickyData = ad.getString("picky");
            
            if(!data.isNull("pak_path"))
            	this.pakPath=data.getString("pak_path");
            
            String engineVersion = null;
            String engPath=null;
            String userEngPath=null;
            
            engPath = AdlibConfig.getInstance().a();
            // The engine version is a fixed string and is only logged here.
            engineVersion = "1127";
            LogUtil.getInstance().b(getClass(), "i ver >>> "+engineVersion);
            LogUtil.getInstance().b(getClass(), "i path >>> "+engPath);
            
            // getString throws when pak_path is missing, so an absent pak_path also yields "5".
            userEngPath = data.getString("pak_path");
            LogUtil.getInstance().b(getClass(), "i pakpath >>> "+userEngPath);
            
            if(engPath==null || userEngPath==null)
                termCode = "1";
			else{
				
				// Example: with an engine path set but no view loader yet, viewReady is false and
				// the code is "3".
				boolean viewReady = (viewLoader!=null) && viewLoader.isReady();
				
				if(!viewReady)
					termCode = "3";
				else {
					
					termCode = "0";
				}
			}

    	} catch ( Exception e ) {
    		termCode = "5";
    		
			LogUtil.getInstance().a(this.getClass(), e);
    	}
    	
    	// Any non-"0" result calls closeAd, which destroys the ad and clears its listener.
    	if(!termCode.equals("0"))
    		closeAd();
    	
    	return termCode;
    }
    
    protected final void notifyFailed(AdError error){
    	
    	// Clearing adReceived keeps goToAppIfReady from starting the contents after a failure.
    	adReceived = false;
		
		if(adListener!=null)
			adListener.onFailedToReceiveAd(error);
    }
    
    private void notifyStatus(AdStatus status){
    	
    	if(adListener!=null)
			adListener.onChangeStatus(status);
    }
    
    private void notifyEvent(AdEvent event){
    	
    	if(adListener!=null)
			adListener.onReceiveEvent(event);
    }
    
    /**
     * type 0 fills {IRCNT} and type 1 fills {DURATION} with data; any other type fills only the
     * time stamps.
     */
    protected final void sendImpressionReport(int type, int data){
    	
    	// Reset even when nothing is sent: with cgTime 3 and no impression confirmed yet, tick 3
    	// lands here, the count restarts and the next attempt comes at tick 6.
    	timerCount = 0;
    	
    	try {
    		// This return and the one for a missing view URL skip cancelTimer, so the timer keeps
    		// running.
    		if( !this.impressionSent){
                LogUtil.getInstance().e(this.getClass(), "Failed to send 3D Ad impression.");
                return;
            }
    		
    		if(viewUrl==null)
                return;
    		
    		// endTime is stamped on every report, while startTime stays as PLAY_REQUEST set it.
    		endTime = dateFormat.format(new Date());
    		
    		String transUrl = viewUrl;
    		
    		if(startTime!=null)
    			transUrl = transUrl.replace("{START}", ""+startTime);
    		
    		if(endTime!=null)
    			transUrl = transUrl.replace("{END}", ""+endTime);

    		switch(type){
            case 0:
                transUrl = transUrl.replace("{IRCNT}", ""+data);

                break;
    		case 1:
                transUrl = transUrl.replace("{DURATION}", ""+data);

                break;
            default:

                break;
    		}
    		
    		if(transUrl==null)
    			return;

    		LogUtil.getInstance().b(getClass(), "[GI] sendReport ["+type+"] : "+transUrl);
            new d().a(transUrl, null, d.a.GET);
    	} catch(Exception e){
    		LogUtil.getInstance().a(getClass(), e);
    	}
    	
    	// Reached only after a report has been built, which stops the view timer for this ad.
    	cancelTimer();
    }
	
	private void handleClick(String url){
		
		// Each ad type maps to a code; a null or unlisted type leaves 0, and the click is then
		// ignored.
		int type = 0;
		
		if( this.dravibexType == DravibexType.ICON )
			type = 100;
		else if( this.dravibexType == DravibexType.BANNER )
			type = 5;
		else if( this.dravibexType == DravibexType.INTERSTITIAL )
			type = 6;
		else if( this.dravibexType == DravibexType.INTRO || this.dravibexType == DravibexType.LOADING )
			type = 7;
		else if( this.dravibexType == DravibexType.HOME_SECTION )
			type = 8;
		else if( this.dravibexType == DravibexType.VIRTUAL )
			type = 9;
		else if( this.dravibexType == DravibexType.INTERSTITIAL_OLD )
			type = 2;   // old 3D

		if(type!=0){
			// The click is marked and CLICKED is notified before the platform call, even if that
			// call then fails.
			clicked = true;
			notifyEvent(AdEvent.CLICKED);
			com.mocoplex.adlib.platform.c.a().a(context, url, adlibKey, 4, type, 3);
		}
	}
	
    private void countInteraction(String actionNoStr){
    	try {
            // The element number is the action number, so "07" becomes 7 and counts at index 6.
            int actionNo = Integer.parseInt(actionNoStr);
            
            // A number of 0 or above 10 throws here; the catch logs it and nothing is counted.
            this.interactionCounts[actionNo-1]++;
            
            int cnt = 0;
            for (int aInteractionCount : interactionCounts) {
                cnt += aInteractionCount;
            }
            
            if(cnt>0)
            	hasPendingReport = true;
            
            LogUtil.getInstance().b(getClass(), "interactionCnt >> " + cnt + ", chkInteractionCnt >>" + interactionCheckCount);

            // The check is for equality, so the IRCNT report fires once, when the total first
            // reaches interactionCheckCount, for example on the third interaction when the count
            // is 3.
            if( cnt == interactionCheckCount ) {
                sendImpressionReport(0,cnt);
            }

        } catch ( Exception e ) {
            LogUtil.getInstance().a(this.getClass(), e);
        }
    }
	
    /**
     * Both adReceived, set by AdReceivedTask, and contentsReady, set on LOADING_REQUEST, must be true.
     * Whichever arrives second starts the contents.
     */
    private void goToAppIfReady(){
    	
    	// Called from both events, so whichever arrives second passes this check.
    	if(adReceived && contentsReady){
    		if(viewLoader!=null){
    			DravibexViewLoader loader = viewLoader;
    			loader.pakPath = pakPath;
    			loader.pickyData = pickyData;
    			
    			// Missing contents or an empty pakPath ends the ad through
    			// FORCE_CLOSE_CONTENTS_ERROR.
    			if(loader.contentsView!=null && loader.pakPath!=null && !loader.pakPath.equals("")){
    				Timer loadTimer = new Timer();
    				DravibexViewLoader.LoadTimeoutTask loadTask = new DravibexViewLoader.LoadTimeoutTask(loader);
    				// Posted to the main looper, so when this runs on the main thread the attach
    				// happens after goToApp below.
    				new Handler(Looper.getMainLooper()).post(new DravibexViewLoader.AttachContentsTask(loader));
    				// 4 seconds after goToApp starts, the timeout task closes contents that have not loaded.
    				loadTimer.schedule(loadTask, 4000);
    				loader.contentsView.setVisibility(View.VISIBLE);
    				loader.contentsView.goToApp(loader.pakPath, null);
    			}
    			else
    				loader.triggerEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
    		}
    		else
    			notifyFailed(AdError.INTERNAL_ERROR);
    	}
    }
    
    protected final void goToAppIfAuto(){
    	
    	// AdReceivedTask calls this; with autoStart false the caller must start the contents
    	// itself.
    	if(this.autoStart)
    		goToAppIfReady();
    }
    
    private void cancelTimer(){
    	try{
    		// cancel stops future runs, and purge drops the cancelled task from the timer's queue.
    		if(timer!=null){
    			timer.cancel();
    			timer.purge();
    			timer = null;
    		}
    		
    		// Clearing the task lets the next PLAY_REQUEST create a new timer.
    		if(timerTask!=null)
    			timerTask = null;
    	}catch(Exception e){
    		LogUtil.getInstance().a(getClass(), e);
    	}

    }
    
    protected void addFlickerView(Context context){
    	if(context!=null){
    		try{
            	// A context that is not an Activity throws here, and the catch only logs it.
            	ViewGroup rootView = ((Activity)context).findViewById(android.R.id.content);
            	
            	if(rootView!=null){
            		
            		boolean needFlicker = true;
            		
            		for(int i=0; i<rootView.getChildCount(); i++){
            			
            			View v = rootView.getChildAt(i);
            			if(v!=null && v.getTag()!=null && ((String)v.getTag()).equals("DravibexFlicker")){
            				needFlicker = false;
            				break;
            			}
            		}
            		
            		// Adds at most one hidden zero-size SurfaceView at index 0, found again by its
            		// "DravibexFlicker" tag.
            		if(needFlicker){
                		SurfaceView sv = new SurfaceView(context);
                	    sv.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                	    sv.setVisibility(View.GONE);
                	    sv.setTag("DravibexFlicker");
                	    rootView.addView(sv, 0);
            		}
            	}
        	}catch(Exception e){
        		LogUtil.getInstance().b(this.getClass(), e);
        	}
    	}
    }
    
    protected final void removeAdView(){
    	if(activity!=null){
			
			try{
				
				// Only direct children of the content root are searched, and only the first
				// "DravibexView" found is removed.
				ViewGroup rootView = activity.findViewById(android.R.id.content);
				
				if(rootView!=null){
					
					for(int i=0; i<rootView.getChildCount(); i++){
						
						View v = rootView.getChildAt(i);
						if(v!=null && v.getTag()!=null && ((String)v.getTag()).equals("DravibexView")){
							rootView.removeView(v);
							break;
						}
					}
				}
			}catch(Exception e){
				LogUtil.getInstance().b(getClass(), e);
			}
		}
    }
    
    @Override
	public final void loadDravibexView() {
		
		// Without an engine path nothing is built, and DRAVIBEX_NO_ENGINE is reported.
		String engPath = AdlibConfig.getInstance().a();
		
		if(engPath==null){
			notifyFailed(AdError.DRAVIBEX_NO_ENGINE);
			return;
		}
		
		// Defaults: ICON becomes LEFT, BANNER becomes "BOTTOM", VIRTUAL becomes the VRAlign
		// default; other types keep "NONE".
		if(alignment.equals("NONE")){
			switch(dravibexType){
			case ICON:
				alignment = IconAlign.LEFT.name();
				break;
			case BANNER:
				alignment = "BOTTOM";
				break;
			case VIRTUAL:
				alignment = VRAlign.DEFAULT.getValue();
				break;
			default:
				break;
			}
		}
		
		// 3D menu view init
		if( this.viewLoader == null ) {
			// The loader is created once and reused until sendReportAndRelease clears it; its
			// "DravibexView" tag is what removeAdView looks for.
			this.viewLoader = new DravibexViewLoader( this.context );
			this.viewLoader.setTag("DravibexView");
			this.viewLoader.setDravibexLister(Dravibex.this);
			viewLoader.setNotifyListener(notifyListener);
		}
		
		viewLoader.enginePath=engPath;
	    ActivityManager am = (ActivityManager)this.viewLoader.context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 is 2.0; below
        // that no TriDLoader is made and the contents later fail.
        ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
        
        // OpenGL ES 2.0 or higher
        if (cfgInfo.reqGlEsVersion >= 0x20000) {
        	if(this.viewLoader.context!=null && this.viewLoader.triDLoader==null)
    			this.viewLoader.triDLoader = new TriDLoader(this.viewLoader.context, "1127", this.viewLoader.triDListener);
        }
        else
        	this.viewLoader.triggerEvent(ContentsEvent.ERROR_UNSUPPORTED_OPENGL);
		
		viewLoader.setDravibexMenuState(menuState);
		viewLoader.setContentsViewTop(contentsViewTop);
		viewLoader.setContentsType(dravibexType, alignment);
		viewLoader.setRemoveSound(soundRemoved);
		
		// When autoStart is false, the loader is configured but not attached.
		if(viewLoader.isReady() && this.autoStart)
			showAdView();
	}
	
	protected final void showAdView(){
		
		// When called on the UI thread, the old view is removed at once; otherwise this is queued
		// ahead of the task posted below.
		if(activity!=null)
			activity.runOnUiThread(new Runnable() {
			  public void run() {
				removeAdView();
			  }
			});
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
		    	try{
			    	if(viewLoader!=null){
						
			    		if(contentFrame==null){
			    			  
			    			  ViewGroup rootView = activity.findViewById(android.R.id.content);
			    			  ViewGroup viewGroup = null;
							  
			    			  int i;
							  // The loop breaks on the first child that casts to ViewGroup; the
							  // content root is its parent and is taken as the frame.
							  for( i=0; i<rootView.getChildCount(); i++){

								  try{
									  viewGroup = (ViewGroup) rootView.getChildAt(i);
									  
									  break;
								  }catch(Exception e){}
							  }
	
							  if( viewGroup == null ){
								  
								  notifyFailed(AdError.INTERNAL_ERROR);
								  closeAd();
							      return;
							  }

							  contentFrame = (FrameLayout)viewGroup.getParent();  
			    		}
				    	
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
								  ViewGroup.LayoutParams.FILL_PARENT,
								  ViewGroup.LayoutParams.FILL_PARENT );

						  // addView throws when the view already has a parent, so any earlier
						  // attachment is removed first.
						  contentFrame.removeView(viewLoader);

						  // 3D menu view add to frame view
						  contentFrame.addView(viewLoader, lp);
						  
						  // prepare the contents view on the engine
						  DravibexViewLoader loader = viewLoader;
						  DravibexViewLoader.EngineNotifyListener contentsListener = new DravibexViewLoader.EngineNotifyListener(loader);
						  
						  // triDLoader is null when OpenGL ES 2.0 is not available.
						  if(loader.triDLoader==null){
							  loader.triggerEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
						  }
						  else{
							  loader.enginePath = loader.triDLoader.getEnginePath();
							  
							  try{
								  // An engine that is not ready ends the ad with
								  // FORCE_CLOSE_NO_ENGINE.
								  if(loader.triDLoader.ready()){
									  
									  // The old contents view and layout are released before new
									  // ones are built, so two never coexist.
									  if(loader.contentsView!=null){
										  loader.contentsView.release();
										  loader.contentsView = null;
									  }
									  
									  if(loader.contentsLayout!=null){
										  loader.removeView(loader.contentsLayout);
										  loader.contentsLayout.removeAllViews();
										  loader.contentsLayout = null;
									  }
									  
									  RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
											  RelativeLayout.LayoutParams.FILL_PARENT,
											  RelativeLayout.LayoutParams.FILL_PARENT );
									  
									  loader.contentsLayout = new RelativeLayout(loader.context);
									  loader.contentsLayout.setLayoutParams(rlp);
									  
									  loader.menu = new DravibexMenu(loader.context, loader);
									  loader.menu.setZOrderOnTop(loader.zOrderOnTop);
									  loader.menu.setLayoutParams(rlp);
									  
									  loader.contentsView = new DravibexContentsView(loader.context, contentsListener, loader.enginePath);
									  loader.contentsView.setFocusable(true);
									  loader.contentsView.setFocusableInTouchMode(true);
									  loader.contentsView.setZOrderOnTop(loader.zOrderOnTop);
									  loader.contentsView.setLayoutParams(rlp);
									  
									  // onTrigger handles LOADING_REQUEST by setting contentsReady
									  // and trying to start the contents.
									  loader.triggerEvent(ContentsEvent.LOADING_REQUEST);
								  }
								  else
									  loader.triggerEvent(ContentsEvent.FORCE_CLOSE_NO_ENGINE);
							  }catch(Exception e){
								  loader.triggerEvent(ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR);
								  LogUtil.getInstance().a(loader.getClass(), e);
							  }
						  }
						  
			    	}
		    	}catch(Exception e){
		    		
		    		notifyFailed(AdError.INTERNAL_ERROR);
		    		LogUtil.getInstance().b(getClass(), e);
		    	}
            }
        });
	}
	
	/**
     * 광고 화면을 되살린다.
     */
    public void reloadAd(){
    	
    	if(viewLoader!=null){
    		
    		// Waits 300 ms, then restores the saved package path and picky data; new Handler()
    		// needs a Looper on the calling thread.
    		new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					if(viewLoader!=null)
			    		viewLoader.restoreContents(viewLoader.savedPakPath,viewLoader.savedPickyData);
				}
    			
    		}, 300);
    	}
    }
    
    /**
     * 광고 화면의 소리를 제어한다.
     * 
     * @param mute mute 유무
     */
    protected void mediaMute(boolean mute)
    {
    	if (viewLoader != null)
    		viewLoader.setMediaMute(mute);
    }
    
    /**
	 * Triggered from contents engine.
	 * 
	 * @param d3event Result of 3D contents
	 */
    @Override
	public void onTrigger( ContentsEvent d3event ) {
		
    	LogUtil.getInstance().b(getClass(), "[GI] onTrigger message : " + d3event.getValue()+", result : "+d3event.getCode());
    	
    	// Events that arrive after the loader is released are ignored, including by viewListener.
    	if(viewLoader==null)
    		return;
    	
    	if(viewListener!=null)
    		viewListener.onTrigger(d3event);
    	
    	switch(d3event){
    	case LOADING_REQUEST:
    		
    		this.contentsReady = true;
    		goToAppIfReady();
    		// Resetting after goToAppIfReady means ticks start from zero when contents load.
    		timerCount = 0;
    		
    		break;
    	case LOADING_COMPLETE:
    		this.closeRequested = true;
    		break;
    	case PLAY_REQUEST:
    		
    		try{
		        if( this.impUrl != null ) {
		            // Only message 2 confirms the impression; any other outcome keeps every view
		            // report blocked.
		            Handler impHandler = new Handler() {
		                public void handleMessage(Message msg) {
		                    if(msg.what==2)
		                    	impressionSent = true;
		                }
		            };
		            new d(impHandler).a(this.impUrl, null, d.a.GET);
		        }
    		}catch(Exception e){
    			LogUtil.getInstance().a(getClass(), e);
    		}
    		
    		notifyStatus(AdStatus.STARTED);
    		
    		// Only one timer runs at a time; a repeated PLAY_REQUEST keeps the running timer and
    		// its startTime.
    		if(timerTask == null){
    			timerTask = new TimerTask() {
	  			     @Override  
	  			     public void run() {
	  			    	 
	  			    	// Each tick is moved to the main thread, so timerCount and the reports
	  			    	// change on the same thread as the other events.
	  			    	new Handler(Looper.getMainLooper()).post(new Runnable() {
	 			            @Override 
	 			            public void run() {
	 	    			    	 if(!timerStopped){
	 	    			    		 timerCount++;
	 	    			    		 // Equality again: with cgTime 3 the DURATION report is tried
	 	    			    		 // on the third tick only.
	 	    			    		 if(timerCount==cgTime)
	 	    			    			 sendImpressionReport(1, timerCount);
	 	    			    	 }
	 			            }
	 			        });
	
	  			     }
	  			  };
	  			  
	  			  timer = new Timer();
	  			// The first tick comes after 1 s and then every second, so with cgTime 3 the
	  			// report is about 3 s after play starts.
	  			timer.schedule(timerTask, 1000, 1000);
			
				startTime = dateFormat.format(new Date());
    		}

    		break;
    	case PLAY_COMPLETE:
    		notifyStatus(AdStatus.FINISHED);
    		break;
    	case FORCE_CLOSE_NO_ENGINE:
    	case FORCE_CLOSE_ENGINE_ERROR:
    		notifyFailed(AdError.DRAVIBEX_NO_ENGINE);
    		closeAd();
    		break;
    	case FORCE_CLOSE_CONTENTS_ERROR:
    		notifyFailed(AdError.INTERNAL_ERROR);
    		closeAd();
    		break;
    	case CONTENTS_CLOSE:
    		notifyEvent(AdEvent.CLEARED);
    		
    		// A VIRTUAL ad keeps its key, listener and type and releases only the view; other
    		// types are fully destroyed.
    		if(dravibexType==DravibexType.VIRTUAL)
    			sendReportAndRelease(true);
    		else
    			destroy();
    		
    		break;
		case CONTENTS_EXPAND_START:
			try{
    			if(expandUrl!=null){
	    			LogUtil.getInstance().b(getClass(), "[GI] sendReport [expandURL] : "+expandUrl);
	    			new d().a(expandUrl, null, d.a.GET);
				}
        	}catch(Exception e){
        		LogUtil.getInstance().a(getClass(), e);
        	}
        	break;
		case CONTENTS_ACTION:
			
        	String elemNo = d3event.getValue();
        	String actionNo = null;
            String actionValue = null;
            
            if(elemNo!=null && !elemNo.equals("")){
	            // A two-character value is an element index looked up in the rule; a longer value
	            // is handled as a click URL.
	            if(elemNo.length()==2){
	            	try{
	                    // Without a rule, or without an entry for the index, the exception is
	                    // logged and actionNo stays null, so nothing happens.
	                    actionNo = ruleJson.getJSONObject("idx" + elemNo).getString("action_no");
	                    actionValue = ruleJson.getJSONObject("idx" + elemNo).getString("action_value");
	                }catch(Exception e){
	                	LogUtil.getInstance().a(getClass(), e);
	                }
	                
	                LogUtil.getInstance().b(getClass(),"[GI] performAction indexNo : " + elemNo + ", advrts_actn_cd : " + actionNo + ", actn_val : " + actionValue);
	                
	                if(actionNo!=null){
		                // Action numbers 01, 02, 04 and 06 do nothing here.
		                if( !( actionNo.equals( "01" ) || actionNo.equals( "02" ) ) ) {
		                	if( actionNo.equals( "03" ) ) { // make call
		                       if(!actionValue.equals("")){
		                           Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:"+actionValue ) );
		                           intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		                       }
		                   }else if( !actionNo.equals("04") ){
		                       if( actionNo.equals("05") ){   // Click
		                           if(!actionValue.equals("")){
		                               this.handleClick(actionValue);
		                           }
		                       } else if( !actionNo.equals("06") ) {
		                           // 07 only counts; 11 also counts and passes the action value to
		                           // the listener.
		                           if( actionNo.equals("07") ) { // Interaction Count
		                               countInteraction( elemNo );
		                           } else if( actionNo.equals("11") ) {
		                               countInteraction( elemNo );
		                               if(	this.adListener != null ) {
		                                   adListener.onReceivedInteraction(actionValue);
		                               }
		                           }
		                       }
		                   }
		                }
	                }

	            } else if ( elemNo.length() > 2 ){
	                this.handleClick(elemNo);
	            }
            }

            break;
    	case CLOSE_BUTTON:
    		// destroy then reports TERMINATED if LOADING_COMPLETE has set closeRequested.
    		notifyEvent(AdEvent.CLOSED);
    		destroy();
    		break;
    	// The engine-load errors only report a failure; they do not close the ad.
    	case ERROR_DLL_1:
    		notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_1);
    		break;
    	case ERROR_DLL_2:
    		notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_2);
    		break;
    	case ERROR_DLL_3:
    		notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_3);
    		break;
    	case ERROR_DLL_4:
    		notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_4);
    		break;
    	case ERROR_DLL_9:
    		notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_9);
    		break;
    	case ERROR_UNSUPPORTED_OPENGL:
    		notifyFailed(AdError.DRAVIBEX_UNSUPPORTED_3D);
    		break;
    	default:
    		break;
    	}
	}
}
