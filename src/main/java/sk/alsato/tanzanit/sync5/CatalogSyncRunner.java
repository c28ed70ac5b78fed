/*
 * Runs sixteen catalog sync tasks in a fixed order against one shared SyncTask, from business
 * units through groups, and then sets stepStatus to 2.
 */
package sk.alsato.tanzanit.sync5;

import sk.alsato.tanzanit.sync.SyncTask;

public class CatalogSyncRunner
{
	public SyncTask sync;

	public boolean isReady()
	{
		return sync != null
				&& sync.state == 1
				&& sync.stepStatus == 1;
	}

	/**
	 * isReady is checked again before each task, so once sync is null or state or stepStatus
	 * leaves 1, the remaining tasks are skipped and stepStatus is not set to 2.
	 */
	public void runAll() throws Exception
	{
		if (isReady())
			new BusinessUnitTask(this).syncAll();

		if (isReady())
			new SaleLineSync(this).syncAll();

		if (isReady())
			new PositionStructureSync(this).syncAll();

		if (isReady())
			new PositionSync(this).syncAll();

		if (isReady())
			new PositionUserSync(this).syncAll();

		if (isReady())
			new PositionDistrictSync(this).syncAll();

		if (isReady())
			new BrandTask(this).syncAll();

		if (isReady())
			new PersonSpecTask(this).syncAll();

		if (isReady())
			new EnquiryTask(this).syncAll();

		if (isReady())
			new TargetSync(this).syncAll();

		if (isReady())
			new CampaignTask(this).syncAll();

		if (isReady())
			new MultimediaTask(this).syncAll();

		if (isReady())
			new PromoSync(this).syncAll();

		if (isReady())
			new ProfileSync(this).syncAll();

		if (isReady())
			new ProductSync(this).syncAll();

		if (isReady())
			new GroupTask(this).syncAll();

		if (isReady())
			sync.stepStatus = 2;
	}

}
