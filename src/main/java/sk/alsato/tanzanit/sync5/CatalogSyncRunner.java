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
	 * Tasks run in this fixed order. Each starts only while the sync is ready (state 1, stepStatus
	 * 1), so a failure skips all later ones.
	 */
	public void runAll() throws Exception
	{
		if (isReady())
			new BusinessUnitTask(this).syncAll();

		if (isReady())
			new SecondCatalogTask(this).syncAll();

		if (isReady())
			new ThirdCatalogTask(this).syncAll();

		if (isReady())
			new FourthCatalogTask(this).syncAll();

		if (isReady())
			new FifthCatalogTask(this).syncAll();

		if (isReady())
			new SixthCatalogTask(this).syncAll();

		if (isReady())
			new BrandTask(this).syncAll();

		if (isReady())
			new PersonSpecTask(this).syncAll();

		if (isReady())
			new EnquiryTask(this).syncAll();

		if (isReady())
			new TenthCatalogTask(this).syncAll();

		if (isReady())
			new CampaignTask(this).syncAll();

		if (isReady())
			new MultimediaTask(this).syncAll();

		if (isReady())
			new ThirteenthCatalogTask(this).syncAll();

		if (isReady())
			new FourteenthCatalogTask(this).syncAll();

		if (isReady())
			new FifteenthCatalogTask(this).syncAll();

		if (isReady())
			new GroupTask(this).syncAll();

		// stepStatus becomes 2 only if no task left the sync unready.
		if (isReady())
			sync.stepStatus = 2;
	}

}
