/*
 * Runs the campaign sync steps in a fixed order on one shared SyncTask. isReady is checked again
 * before each step, so a change in state or stepStatus ends the sequence. stepStatus becomes 2
 * only if the task is still ready after the last step.
 */
package sk.alsato.tanzanit.sync.campaign;

import sk.alsato.tanzanit.sync.SyncTask;

public class UserListSyncRunner
{
	public SyncTask session;
	
	public boolean isReady()
	{
		return (session != null && session.state == 1 && session.stepStatus == 1) ? true : false;
	}
	
	public void runAll() throws Exception
	{
		if(isReady()) new CampaignSync(this).syncAll();
		if(isReady()) new GroupSync(this).syncAll();
		if(isReady()) new LevelSync(this).syncAll();
		if(isReady()) new ProductSync(this).syncAll();
		if(isReady()) new CampaignTransferCodeSync(this).syncAll();
		if(isReady()) new LevelTransferCodeSync(this).syncAll();
		if(isReady()) new LimitRegisterSync(this).syncAll();
		if(isReady()) new LimitChainSync(this).syncAll();
		if(isReady()) new SaleSync(this).syncAll();
		if(isReady()) new CompensationSync(this).syncAll();
		
		if(isReady()) session.stepStatus = 2;
	}
	
}
