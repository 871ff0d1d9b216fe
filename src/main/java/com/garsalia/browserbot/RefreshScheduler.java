package com.garsalia.browserbot;

import com.garsalia.browserbot.data.AppSettings;
import com.garsalia.browserbot.home.Home;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Counts down to a periodic page reload. State is static, so only one schedule and one attached
 * Home exist per process.
 */
public class RefreshScheduler {
	
	private static long startTime = 0;
	public static double ratio = 1.00;
	public static double offset = 1.00;
	public static int delayMillis = 1000;
	
	private static ScheduledExecutorService scheduler  = null;
	private static Home home = null;
	
	/**
	 * Milliseconds until the next reload; negative once it is overdue. With ratio 3 and
	 * delayMillis 60000, a start at 0 gives 180000 - now.
	 */
	public static double remainingAt(long now){
		return startTime + (ratio * delayMillis) - now;
	}
	
	public static void syncStartTime(){
		startTime = BrowserBotUtils.now();
	}
	
	private static void postUpdate(double rem){
		notifyHome(rem, false);
	}
	
	public static void start(int delayMillis, final double tRatio, double tOffset){
		startScheduler(delayMillis, tRatio, tOffset, false);
	}

	/**
	 * Each call makes a new executor without stopping the previous one, so callers stop it first,
	 * as restart() does.
	 */
	public static void startScheduler(int delayMillis, final double tRatio, double tOffset, final boolean restartOnChange){
  	
		RefreshScheduler.ratio = tRatio;
  	RefreshScheduler.offset = tOffset;
  	RefreshScheduler.delayMillis = delayMillis;
		startTime = BrowserBotUtils.now();
		double rem = remainingAt(startTime);
		// Posts the first countdown at once instead of waiting for the first tick.
		postUpdate(rem);
		
    scheduler = Executors.newScheduledThreadPool(1);
    scheduler.scheduleAtFixedRate(new Runnable() {

		@Override
		public void run() {
			boolean waitingForWifi = false;
			long now = BrowserBotUtils.now();
			// A manual refresh request resets the countdown without reloading here.
			if(home.refreshQueued){
				home.refreshQueued = false;
				startTime = now;
				restartIfChanged(restartOnChange);
			}else{
				// Uses ratio, not offset, so the interval is ratio times the unit length.
				if(now >= startTime + (ratio * RefreshScheduler.delayMillis)){ //browserbot should refresh now
					waitingForWifi = tryRefresh(now, restartOnChange);
				}
			}
			
			double rem = remainingAt(now);
			// waitingForWifi is true only when a reload was due but isMobileAllowed refused it.
			notifyHome(rem, waitingForWifi);
			}
		
      }, 0, 5, TimeUnit.SECONDS); //check every 5 secs if should refresh
    
  }
	
	/**
	 * Home must be attached before ticks run, because the tick reads home without a null check.
	 * A schedule already running, such as a previous Home's, is stopped before the new one starts.
	 */
	public static void attach(Home ihome){
		home = ihome;
		if(SettingsStore.getSettings().autoRefresh)
			restart();
	}

	public static long getStartTime() {
		return startTime;
	}

	/**
	 * Runs on the WebView's thread and does nothing unless refresh is enabled, allowed and the
	 * page is ready.
	 */
	public static void reloadPage(final Home home) {
		home.webView.post(new Runnable() {
		    @Override
		    public void run() {
		    	AppSettings settings = SettingsStore.getSettings();
		    	if(!canReload(settings, home))
		    		return;
		    	notifyReload();
		    	BrowserBotUtils.applyClearOnExit(home);
		    	if(settings.refreshCurrentPage){
		    		if(settings.forceReload){
		    			home.webView.loadUrl(BrowserBotUtils.normalizeUrl(home.webView.getUrl()), BrowserBotUtils.doNotTrackHeaders());
		    		}else{
		    			home.webView.reload();
		    		}
		    	}else{
		    		home.webView.loadUrl(BrowserBotUtils.normalizeUrl(settings.refreshSpecificUrl), BrowserBotUtils.doNotTrackHeaders());
		    	}
		    }
		});
	}
	
	/**
	 * What reloadPage needs to reload: refresh enabled and allowed, and the page ready.
	 */
	private static boolean canReload(AppSettings settings, Home home) {
		return settings.autoRefresh && home.pageReady && settings.allowRefresh;
	}

	/**
	 * When restartOnChange is set, each reload rebuilds the schedule from the current settings.
	 */
	private static void restartIfChanged(boolean restartOnChange){
		if(restartOnChange)
			restart();
	}

	/**
	 * The countdown resets only when a reload is actually issued, so a refused reload, or one that
	 * reloadPage would skip because the page is not ready or refresh is off, is retried on the
	 * next tick.
	 */
	private static boolean tryRefresh(long now, boolean restartOnChange) {
		boolean waitingForWifi = false;
		AppSettings settings = SettingsStore.getSettings();
		if(BrowserBotUtils.isMobileAllowed(home)){
			if(!canReload(settings, home))
				return waitingForWifi;
			startTime = now;
	    reloadPage(home);
	    restartIfChanged(restartOnChange);
		}else{
			waitingForWifi = true;
		}
		return waitingForWifi;
	}
	
	public static void restart(){
		stopScheduler();
		scheduleFromSettings();
	}
	
	public static void scheduleFromSettings(){
		AppSettings settings = SettingsStore.getSettings();
		// refreshValue is passed as both ratio and offset.
		RefreshScheduler.start(BrowserBotUtils.unitToMillis(settings.intervalUnit), settings.refreshValue, settings.refreshValue);
	}

	public static double getRemaining() {
		long now = BrowserBotUtils.now();
		double rem = remainingAt(now); //time until next refresh
		return rem;
	}

	public static boolean isStopped() {
		if(scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()){
			return true;
		}
		return false;
	}

	/**
	 * After this, isStopped() reports true.
	 */
	public static void stopScheduler() {
		if(scheduler != null){
			scheduler.shutdownNow();
			scheduler.shutdown();
		}
		
	}

	/**
	 * Unlike reloadPage, this ignores enabled and pageReady and checks only allowRefresh.
	 */
	public static void reloadNow(){
		home.webView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if(!SettingsStore.getSettings().allowRefresh)return;
		    	AppSettings settings = SettingsStore.getSettings();
		    	notifyReload();
		    	try{BrowserBotUtils.applyClearOnExit(home);
	    		}catch(Exception ex){}
		    	if(settings.refreshCurrentPage){
		    		if(settings.forceReload){
		    			home.webView.loadUrl(BrowserBotUtils.normalizeUrl(home.webView.getUrl()), BrowserBotUtils.doNotTrackHeaders());
		    		}else{
		    			home.webView.reload();
		    		}
		    	}else{
		    		home.webView.loadUrl(BrowserBotUtils.normalizeUrl(settings.refreshSpecificUrl), BrowserBotUtils.doNotTrackHeaders());
		    	}
		    }
		});
	}
	
	private static void notifyReload(){
		if(home != null){
			home.reloadHandler.post(new Runnable() {

				@Override
				public void run() {
					try{home.resetLastRefresh();}catch(Exception ex){}
				}
				
			});
		}
	}
	
	/**
	 * Exceptions thrown by the UI update are swallowed so they never reach the scheduler thread.
	 */
	private static void notifyHome(final double rem, final boolean waitingForWifi){
		if(home != null){
			home.notifyHandler.post(new Runnable() {

				@Override
				public void run() {
					try{home.setNextRefreshText(rem, waitingForWifi);}catch(Exception ex){}
				}
				
			});
		}
	}

}
