/*
 * Keeps a static, process-wide set of fallback network instances and forwards activity lifecycle
 * calls to them. onActivity, dispatchFirst and dispatchSecond call onCreate, onPause and onResume
 * on each slot that is not null, in one fixed order. getNextFallbackNetwork advances the shared
 * currentFallbackIndex and scans the positions after it up to maxIndex; it shows a chosen network
 * inside a view found under the attach point, and resetFallbackIndex returns the scan to the
 * start.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements FallbackHandler
{
    /**
     * flagA gates the only branch in getNextFallbackNetwork that can choose a network.
     */
    private final static boolean flagA = false;
    private final static boolean flagB = false;
    
    private static boolean flagE = false;
    
    /**
     * Inclusive upper bound of the scan: max(flagA ? 1 : 0, 9) is 9 for either flag value, so from
     * a fresh index positions 1 through 9 are visited.
     */
    private static final int maxIndex = Math.max(flagA ? 1 : 0, 9);
		
	/**
	 * The slots are static, so every FallbackManager instance and every activity shares the same
	 * network objects; each dispatch method skips a null slot.
	 */
	private static FallbackNetwork adNetwork    = null;
	private static FallbackNetwork fxNetwork    = null;
	private static FallbackNetwork fyNetwork    = null;
	private static FallbackNetwork ahNetwork    = null;
	private static FallbackNetwork ejNetwork    = null;
	/**
	 * This slot keeps its concrete type and is created lazily by getNextFallbackNetwork the first
	 * time its position is chosen.
	 */
	private static LeadBoltNetwork leadBoltNetwork = null;	
	private static FallbackNetwork abNetwork    = null;	
	private static FallbackNetwork akNetwork    = null;
	private static FallbackNetwork lhNetwork    = null;
	private static NullFallbackNetwork nullNetwork = null;
	private static FallbackNetwork luNetwork    = null;
	private static FallbackNetwork ajNetwork    = null;
	private static FallbackNetwork aiNetwork    = null;
	private static FallbackNetwork lvNetwork    = null;
	
	/**
	 * Gives each present network its onCreate hook, starting with adNetwork and ending with
	 * lvNetwork, in field order.
	 */
	static void onActivity(Activity activity)
	{
		if (adNetwork != null)
			adNetwork.onCreate( activity );
				
		if (fxNetwork != null)
			fxNetwork.onCreate( activity );
		
		if (fyNetwork != null)
			fyNetwork.onCreate( activity );
			
		if (ahNetwork != null)
			ahNetwork.onCreate( activity );
		
		if (ejNetwork != null)
			ejNetwork.onCreate( activity );
			
		if (leadBoltNetwork != null)
			leadBoltNetwork.onCreate( activity );		
		
		if (abNetwork != null)
			abNetwork.onCreate( activity );
		
		if (akNetwork != null)
			akNetwork.onCreate( activity );
		
		if (lhNetwork != null)
			lhNetwork.onCreate( activity );
			
		if (nullNetwork != null)
			nullNetwork.onCreate( activity );
		
		if (luNetwork != null)
			luNetwork.onCreate( activity );
			
		if (ajNetwork != null)
			ajNetwork.onCreate( activity );
			
		if (aiNetwork != null)
			aiNetwork.onCreate( activity );
			
		if (lvNetwork != null)
			lvNetwork.onCreate( activity );
	}
	
	static void peekNetworks()
	{
		FallbackNetwork adNetworkRef = null;
		FallbackNetwork fxNetworkRef = null;
		FallbackNetwork fyNetworkRef = null;
		FallbackNetwork ahNetworkRef = null;
		FallbackNetwork ejNetworkRef = null;
		FallbackNetwork leadBoltNetworkRef = null;	
		FallbackNetwork abNetworkRef = null;
		FallbackNetwork akNetworkRef = null;
		FallbackNetwork lhNetworkRef = null;
	    FallbackNetwork nullNetworkRef = null;
	    FallbackNetwork luNetworkRef = null;
	    FallbackNetwork ajNetworkRef = null;
	    FallbackNetwork aiNetworkRef = null;
	    FallbackNetwork lvNetworkRef = null;
	    
		if (adNetwork != null)
		  adNetworkRef = adNetwork;
		
		if (fxNetwork != null)
		  fxNetworkRef = fxNetwork;
		
	    if (fyNetwork != null)
		  fyNetworkRef = fyNetwork;
		
		if (ahNetwork != null)
		  ahNetworkRef = ahNetwork;
		
		if (ejNetwork != null)
		  ejNetworkRef = ejNetwork;
		
		if (leadBoltNetwork != null)
		  leadBoltNetworkRef = leadBoltNetwork;
		
		if (abNetwork != null)
		  abNetworkRef = abNetwork;
		
		if (akNetwork != null)
		  akNetworkRef = akNetwork;
	    
	    if (lhNetwork != null)
		  lhNetworkRef = lhNetwork;
		
		if (nullNetwork != null)
		  nullNetworkRef = nullNetwork;
		
		if (luNetwork != null)
		  luNetworkRef = luNetwork;
		
		if (ajNetwork != null)
		  ajNetworkRef = ajNetwork;
		
		if (aiNetwork != null)
		  aiNetworkRef = aiNetwork;
		
		if (lvNetwork != null)
		  lvNetworkRef = lvNetwork;
	}
	
	/**
	 * Passes onPause to each present network in the same order as onActivity; dispatchSecond is
	 * the matching onResume pass.
	 */
	static void dispatchFirst(Activity activity)
	{	    
	    if (adNetwork != null)
		   adNetwork.onPause( activity );
		   
		if (fxNetwork != null)
		   fxNetwork.onPause( activity );
		
		if (fyNetwork != null)
		   fyNetwork.onPause( activity );
		
		if (ahNetwork != null)
		   ahNetwork.onPause( activity );
		
		if (ejNetwork != null)
		   ejNetwork.onPause( activity );
			
		if (leadBoltNetwork != null)
		   leadBoltNetwork.onPause( activity );	
		   
		if (abNetwork != null)
		   abNetwork.onPause( activity );
		
		if (akNetwork != null)
		   akNetwork.onPause( activity );
		
		if (lhNetwork != null)
		  lhNetwork.onPause( activity );
		
		if (nullNetwork != null)
		  nullNetwork.onPause( activity );
		
		if (luNetwork != null)
		  luNetwork.onPause( activity );
		
		if (ajNetwork != null)
		  ajNetwork.onPause( activity );
		  
		if (aiNetwork != null)
		  aiNetwork.onPause( activity );
		
		if (lvNetwork != null)
		  lvNetwork.onPause( activity );
	}
	
	static void peekNetworksCopy()
	{
		FallbackNetwork adNetworkRef = null;
		FallbackNetwork fxNetworkRef = null;
		FallbackNetwork fyNetworkRef = null;
		FallbackNetwork ahNetworkRef = null;
		FallbackNetwork ejNetworkRef = null;
		FallbackNetwork leadBoltNetworkRef = null;	
		FallbackNetwork abNetworkRef = null;
		FallbackNetwork akNetworkRef = null;
		FallbackNetwork lhNetworkRef = null;
	    FallbackNetwork nullNetworkRef = null;
	    FallbackNetwork luNetworkRef = null;
	    FallbackNetwork ajNetworkRef = null;
	    FallbackNetwork aiNetworkRef = null;
	    FallbackNetwork lvNetworkRef = null;
	    
		if (adNetwork != null)
		  adNetworkRef = adNetwork;
		
		if (fxNetwork != null)
		  fxNetworkRef = fxNetwork;
		
	    if (fyNetwork != null)
		  fyNetworkRef = fyNetwork;
		
		if (ahNetwork != null)
		  ahNetworkRef = ahNetwork;
		
		if (ejNetwork != null)
		  ejNetworkRef = ejNetwork;
		
		if (leadBoltNetwork != null)
		  leadBoltNetworkRef = leadBoltNetwork;
		
		if (abNetwork != null)
		  abNetworkRef = abNetwork;
		
		if (akNetwork != null)
		  akNetworkRef = akNetwork;
	    if (lhNetwork != null)
		  lhNetworkRef = lhNetwork;
		
		if (nullNetwork != null)
		  nullNetworkRef = nullNetwork;
		
		if (luNetwork != null)
		  luNetworkRef = luNetwork;
		
		if (ajNetwork != null)
		  ajNetworkRef = ajNetwork;
		
		if (aiNetwork != null)
		  aiNetworkRef = aiNetwork;
        
		if (lvNetwork != null)
		  lvNetworkRef = lvNetwork;
	}
	
	/**
	 * Passes onResume to each present network in the same fixed order as the other dispatch
	 * methods.
	 */
	static void dispatchSecond(Activity activity)
	{
		if (adNetwork != null)
		   adNetwork.onResume( activity );
		
		if (fxNetwork != null)
		   fxNetwork.onResume( activity );
		
		if (fyNetwork != null)
		   fyNetwork.onResume( activity );
		
		if (ahNetwork != null)
		   ahNetwork.onResume( activity );
		   
		if (ejNetwork != null)
		   ejNetwork.onResume( activity );
		
		if (leadBoltNetwork != null)
		   leadBoltNetwork.onResume( activity );	
		
		if (abNetwork != null)
		   abNetwork.onResume( activity );
		
	    if (akNetwork != null)
		   akNetwork.onResume( activity );
		
		if (lhNetwork != null)
		  lhNetwork.onResume( activity );
		
		if (nullNetwork != null)
		  nullNetwork.onResume( activity );
		
		if (luNetwork != null)
		  luNetwork.onResume( activity );
		
		if (ajNetwork != null)
		  ajNetwork.onResume( activity );
		  
		if (aiNetwork != null)
		  aiNetwork.onResume( activity );
		
		if (lvNetwork != null)
		  lvNetwork.onResume( activity );
	}
	
	static void clearAll()
	{

	}
	
	/**
	 * Position numbers used by the scan in getNextFallbackNetwork, where slotW is compared with
	 * the current position; -1 lies below every position visited while currentFallbackIndex is 0
	 * or more.
	 */
	private static int slotC = -1;
	private static int slotD = -1;
	private static int slotE = -1;
	private static int slotF = -1;
	private static int slotG = -1;
	private static int slotH = 0;
	private static int slotI = -1;
	private static int slotJ = -1;
	private static int slotK = -1;
	private static int slotL = -1;
	private static int slotM = -1;
	private static int slotN = -1;
	private static int slotO = -1;
	private static int slotP = -1;
	private static int slotQ = -1;
	private static int slotR = -1;
	private static int slotS = -1;
	private static int slotT = -1;
	private static int slotU = -1;
	private static int slotV = -1;
	private static int slotW = -1;
	private static int slotX = -1;
	private static int slotY = -1;
	private static int slotZ = -1;
	private static int slotBigA = -1;
	private static int slotBigB = -1;
	private static int slotBigC = -1;
	private static int slotBigD = -1;
	
	/**
	 * Static position of the last scan start, shared by all instances. Each getNextFallbackNetwork
	 * call with a non-null attach point raises it by one, and resetFallbackIndex sets it back to
	 * 0.
	 */
	private static int currentFallbackIndex = 0;
	
	@Override
	public final void resetFallbackIndex()
	{
		String details = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
		
		currentFallbackIndex = 0;
	}
	
	@Override
	public final void getNextFallbackNetwork(Activity activity, View attachPoint)
	{		
		// A null attach point ends the call without advancing the index.
		if (attachPoint != null)
		{
			final int posStart = currentFallbackIndex + 1;
			int pos = posStart;
			FallbackNetwork nextNetwork = null;
			
			String details = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
			details = "getNextFallbackNetwork starting from: " + posStart;
			
			// The index advances before the scan, so the next call starts one position later
			// whether or not a network is found. Example: from 0, this call sets 1 and scans 1 to
			// 9; the next call sets 2 and scans 2 to 9.
			currentFallbackIndex = pos;
			
			while (pos <= maxIndex)
			{
				// A position is taken only when flagA is set and the position equals slotW, and
				// the first match ends the loop. Otherwise pos runs past maxIndex and nextNetwork
				// stays null.
				if (flagA && (pos == slotW))
				{
					// Created once, then reused by later calls through the static slot.
					if (leadBoltNetwork == null) 
  						leadBoltNetwork = new LeadBoltNetwork(); // let's try LeadBolt
	     				
	     				nextNetwork = leadBoltNetwork;
	     				details = "chose LeadBolt, index: " + pos;
	     				break;
				}
				
				pos++;
			}
			
			if (nextNetwork != null)
			{
				// Links the network back to this manager and marks it as a fallback before it is
				// shown.
				nextNetwork.handler = this;
				nextNetwork.isFallback = true;
			}
			
			if (nextNetwork != null)
			{
				// Looks up the network's own view id under the attach point; show runs only if
				// that view exists.
				final View chain = FallbackViews.findView(attachPoint, nextNetwork.getViewId());
				
				if (chain != null)
				{
					nextNetwork.show( activity, chain );
				}
			}
			
		}
	}
}
