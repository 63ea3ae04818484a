/*
 * Hourly loop that sleeps first, then resends pending metrics and checks for payload data. Any
 * exception is printed and the loop continues.
 */
package com.sydanor.discoveryclient.HttpConnector;

import com.sydanor.discoveryclient.DiscoveryClient.DiscoveryClient;
import com.sydanor.discoveryclient.Logger.LoggerUtils;

public class AgentStatusMonitorThread extends Thread
{
	public static LoggerUtils _log = LoggerUtils.getLoggerInstance();
	
	/**
	 * The value is in seconds, so 3600 is one hour; because the sleep comes before the work, the
	 * first run happens an hour after the thread starts.
	 */
	int delay = 3600;
	public void run()
	{
		while(true)
		{
			try
			{
				_log.info("AgentStatusMonitorThread", "*********************AgentStatusMonitorThread**************************");
				Thread.sleep(delay*1000);
				DiscoveryClient.sendPendingMetricsDataOnAgentRestart();
				new DiscoveryClient().checkForPayloadData();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
