/*
 * Background loop that wakes every 10 seconds and, while a shared request flag is set and no
 * wusa.exe process is running, collects the installed hotfix IDs and posts them to the server. It
 * then clears the flag, so each request produces one report.
 */
package com.sydanor.discoveryclient.HotfixUpdate;

import com.sydanor.discoveryclient.Logger.LoggerUtils;

import org.json.simple.JSONArray;

public class HotfixUpdateThread extends Thread {

	/**
	 * Static request flag, set from outside this class; it stays set while WUSA is running or the
	 * ID lookup returns null, so those cases are retried on the next wake-up.
	 */
	public static boolean hotfixUpdateThread = false;
	
	private static final String CLASSNAME = "HotfixUpdateThread";
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
	
	@Override
	public void run()
	{
		while(true)
		{
			if(hotfixUpdateThread)
			{
				try
				{
					boolean isWusaRunning = HotfixUpdateUtils.isWusaRunning();
					if(!isWusaRunning)
					{
						JSONArray hotfixIds = HotfixUpdateUtils.getInstalledHotfixIDs();
						if(hotfixIds != null)
						{
							HotfixUpdateUtils.doIHaveAnyHotfixUpdateRequest(hotfixIds);
							hotfixUpdateThread = false;
						}
						else
						{
							_log.info(CLASSNAME,"This bug need to be addressed. Hotfix IDs didn't get. Find out why it happened?");
						}
					}
					else
					{
						_log.info(CLASSNAME, "WUSA.exe is running");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			try 
			{
				// This sleep runs whether or not the flag is set, so a new request is noticed at
				// most 10 seconds after it is made.
				Thread.sleep(10 * 1000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
