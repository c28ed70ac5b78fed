/*
 * Rebuilds the sale_RegisterSale table wholesale from one server response instead of merging rows.
 * When the response state is 0, syncState is 1 and file content is present, the Base64 content is
 * saved as a gzip file in a tmpSale folder and unpacked to comma-separated text. The table's three
 * indexes are then dropped and every row is deleted. The lines are inserted in committed batches,
 * the indexes are rebuilt and the temporary files are removed.
 */
package sk.alsato.tanzanit.sync.sale;

import d.a.a.util.TextUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.sale2.SaleRegisterDao;
import sk.alsato.tanzanit.sale2.SaleRegisterSync;
import sk.alsato.tanzanit.sale.YearMonth;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.util.GzipDecompressor;

public class RegisterSaleTask extends EntitySync<YearMonth>
{
	/**
	 * requestCode 2150 is sent with endUid to SyncService.getEntity, and the runner's shared
	 * SyncTask goes to the base class.
	 */
	public RegisterSaleTask(SaleSyncRunner runner)
	{
		super(runner.sync);
		requestCode = 2150;
		tableName = "sale_RegisterSale";
	}

	@Override
	public void readEntityData(int endUid) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String text = SyncService.getEntity(requestCode, endUid);
		SyncResponse response = new SaleRegisterSync();
		response.load(text);

		// Paging values come from the response, but pageCount starts at 0 and becomes 1 only when
		// file content arrives.
		currentPage = response.endRowId;
		totalCount = response.pageSize;
        pageCount = 0;
		// A nonzero state leads to fail(1) and a syncState other than 1 leads to fail(2); neither
		// path touches the table.
		if (response.state == 0)
		{
			if (syncState == 1)
			{
				if (response.fileContent != null && response.fileContent.length() > 0)
				{

                    pageCount = 1;
					String sDirTmp = AppPrefs.context.getFilesDir().getAbsolutePath() + "/tmpSale";
					File dirTmp = new File(sDirTmp);

					if (dirTmp.exists())
						dirTmp.delete();
					dirTmp.mkdir();

					String gzipPath = sDirTmp + "/data.gzip";
					FileUtils.writeBase64ToPath(gzipPath, response.fileContent);

					File fileSaleRegister = new File(sDirTmp, "sale_RegisterSale.txt");

					if (fileSaleRegister.exists())
						fileSaleRegister.delete();

					GzipDecompressor decomp = new GzipDecompressor(gzipPath, fileSaleRegister.getAbsolutePath());
					decomp.decompress();

					BufferedReader br = null;
					SaleRegisterDao dao = new SaleRegisterDao();
					// Dropping the indexes and emptying the table first means the inserts skip
					// index upkeep and the file becomes the table's whole content.
					dao.database.execute("DROP INDEX IF EXISTS IX_sale_RegisterSale_1", new String[0]);
					dao.database.execute("DROP INDEX IF EXISTS IX_sale_RegisterSale_2", new String[0]);
					dao.database.execute("DROP INDEX IF EXISTS IX_sale_RegisterSale_3", new String[0]);
					dao.deleteAll();
					dao.database.getDatabase().beginTransaction();
					br = new BufferedReader(new FileReader(fileSaleRegister));
					int rn = 0;
					Date curDate = new Date();

					try
					{
						String line;
						int pos = 0;
						while ((line = br.readLine()) != null)
						{
							// skip the first line
							rn++;
							if (rn == 1)
								continue;

							// Fields are split on bare commas, and split drops trailing empty
							// fields. For example, "3,7,12,1.5,0.8" gives endHour 3 from column 0,
							// startHour 7 from column 1, yearMonth 12, rate 1.5 and factor 0.8.
							// Lines with fewer than five fields are skipped, and a non-numeric
							// field throws NumberFormatException.
							String[] arr = line.split(",");
							if (arr == null || arr.length < 5)
								continue;

							YearMonth item = new YearMonth();
							item.startHour = Integer.valueOf(arr[1]);
							item.endHour = Integer.valueOf(arr[0]);
							item.yearMonth = Integer.valueOf(arr[2]);
							item.rate = Double.valueOf(arr[3]);
							item.factor = Float.valueOf(arr[4]);

							if (arr.length >= 6 && !TextUtil.isEmpty(arr[5]))
								item.count = Integer.valueOf(arr[5]);

							if (arr.length >= 7 && !TextUtil.isEmpty(arr[6]))
								item.limit = Integer.valueOf(arr[6]);

							// Every row gets the same timestamp, taken once before the loop, in
							// both date fields.
							item.endDate = curDate;
							item.startDate = curDate;

							dao.insertRegister(item);
							pos++;

							// commit in batches
							if (pos % 10000 == 0)
							{
								dao.database.getDatabase().setTransactionSuccessful();
								dao.database.getDatabase().endTransaction();
								dao.database.getDatabase().beginTransaction();
							}
						}
						dao.database.getDatabase().setTransactionSuccessful();
					}
					finally
					{
						// This runs even when a line throws; that batch was never marked
						// successful, so it is not committed, while earlier batches stay.
						br.close();
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}

					dao.database.execute("CREATE UNIQUE INDEX IF NOT EXISTS IX_sale_RegisterSale_1 ON sale_RegisterSale(RegisterId, ProductId, Month, DistributorId, PositionId)", new String[0]);
					dao.database.execute("CREATE INDEX IF NOT EXISTS IX_sale_RegisterSale_2 ON sale_RegisterSale(ProductId)", new String[0]);
					dao.database.execute("CREATE INDEX IF NOT EXISTS IX_sale_RegisterSale_3 ON sale_RegisterSale(Month)", new String[0]);

					// rn includes the header, so a header plus 100 lines gives 100, short lines
					// included; an empty file gives 0.
					processedCount = rn > 0 ? rn - 1 : 0;

					fileSaleRegister.delete();
					new File(gzipPath).delete();
					dirTmp.delete();
				}
			}
			else
				fail(2);
		}
		else
			fail(1);


	}
}
