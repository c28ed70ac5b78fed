/*
 * Runs SalePlanTask and then RegisterSaleTask, each only while the shared SyncTask has state 1 and
 * stepStatus 1, and finally sets stepStatus to 2 if still ready.
 */
package sk.alsato.tanzanit.sync.sale;

import sk.alsato.tanzanit.sync.SyncTask;

public class SaleSyncRunner
{
	public SyncTask sync;

	public boolean isReady()
	{
		return sync != null
			&& sync.state == 1
			&& sync.stepStatus == 1;
	}

	public void runAll() throws Exception
	{
		if (isReady())
			new SalePlanTask(this).syncAll();

		if (isReady())
			new RegisterSaleTask(this).syncAll();

		if (isReady())
			sync.stepStatus = 2;
	}

}
