/*
 * Brings the server's chain register data, request code 1014, into reg_ChainRegister one page at a
 * time. readEntityData fetches and parses the page, removes the rows the response lists as
 * deleted, and upserts each Payment record through ChainRegisterDao inside transactions. Nothing
 * is written unless the response state is 0 and syncState is 1.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.ChainRegisterDao;
import sk.alsato.tanzanit.dao2.RegisterChainJsonMapper;
import sk.alsato.tanzanit.records.Payment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ChainRegisterSync extends EntitySync<Payment> {

	public ChainRegisterSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 1014;
		tableName = "reg_ChainRegister";
	}

	@Override
	public void readEntityData(int page) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.getEntity(requestCode, page);
		RegisterChainJsonMapper jsonBuilder = new RegisterChainJsonMapper();
		jsonBuilder.load(data);
		ArrayList<Payment> chains = jsonBuilder.chains;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = chains.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("reg_ChainRegister");
				}
				if (chains.size() > 0) {
					processedCount += chains.size();
					ChainRegisterDao dao = new ChainRegisterDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Payment r : chains) {
							if (dao.update(r) == 0) {
								dao.insert(r);
							}
							i++;
							// Every 1000th record commits and reopens the transaction, so 2500
							// records commit as 1000, 1000 and a final 500. An exception skips
							// setTransactionSuccessful, so endTransaction in finally rolls back
							// the open batch, while earlier batches stay committed.
							if ((i % 1000) == 0) {
								dao.database.getDb().setTransactionSuccessful();
								dao.database.getDb().endTransaction();
								dao.database.getDb().beginTransaction();
							}
						}
						dao.database.getDb().setTransactionSuccessful();
					} finally {
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
						dao.database.getDb().endTransaction();
					}
				}
			} else {
				fail(2);
			}
		} else {
			fail(1);
		}
	}

}
