/*
 * Runs the product-side sync tasks on one shared SyncTask session. Before each task the session is
 * checked again, so once a task leaves it not ready, the later tasks are skipped. stepStatus
 * becomes 2 only when the session is still ready after the last task.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import sk.alsato.tanzanit.sync.SyncTask;

public class ProductSyncRunner {
	
	
	public SyncTask session;
	
	public boolean isReady(){
		if(session!=null){
			if (session.state==1 && 
			    session.stepStatus==1) return true;
		} 
		return false;
	}
	
	
	public void syncAll() throws Exception{
		
		// Order matters only as far as a failing task stops every task after it.
		if(isReady()) new BrandProductSyncTask(this).syncAll();
		if(isReady()) new ProductFileSyncTask(this).syncAll();
		if(isReady()) new ProductSyncTask(this).syncAll();
		if(isReady()) new GroupProductSyncTask(this).syncAll();
		if(isReady()) new GroupSyncTask(this).syncAll();
		if(isReady()) new BrandSyncTask(this).syncAll();
		if(isReady()) new ProductPriceSyncTask(this).syncAll();
		if(isReady()) new BatchSyncTask(this).syncAll();
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2;
	}
	
	/**
	 * Runs just the file and product tasks, with the same readiness gating.
	 */
	public void syncProducts() throws Exception{
		if(isReady()) new ProductFileSyncTask(this).syncAll();
		if(isReady()) new ProductSyncTask(this).syncAll();
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2;
	}
	
}
