/*
 * Fetches one page of product price rows from the sync service, starting at a given row id, and
 * mirrors it into the cpr_ProductPrice table. Page position and counts go into inherited fields
 * for the caller's paging. Server-side deletions are applied first, then each row is upserted.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.records.Payment;
import sk.alsato.tanzanit.store.ProductPriceDao;
import sk.alsato.tanzanit.store.ProductPriceParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductPriceSyncTask extends EntitySync	<Payment> {
	
	
	/**
	 * Request code 2004 selects this entity on the service.
	 */
	public ProductPriceSyncTask(ProductSyncRunner sync){
		super(sync.session);
		this.requestCode = 2004;
		this.tableName = "cpr_ProductPrice";
	}	 
 
	
	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		ProductPriceParser json = new ProductPriceParser();  
		json.load(jsonResponse);
		ArrayList<Payment> entities = json.items;
		// The parser's end row id becomes the start of the next page.
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){				    
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	json.deletedItems.deleteFrom("cpr_ProductPrice");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					ProductPriceDao dao = new ProductPriceDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Payment entity : entities) {
							// Zero updated rows means the row is new, so it is inserted instead.
							if(dao.update(entity)==0){
								dao.insert(entity);
							}
							count ++;
							// A commit every 1000 rows bounds each transaction; for example, 2500
							// rows commit at 1000 and 2000, and the last 500 commit after the
							// loop.
							if( count % 1000  == 0){
								dao.database.getDatabase().setTransactionSuccessful();
								dao.database.getDatabase().endTransaction();
								dao.database.getDatabase().beginTransaction();
							}		
						}
						dao.database.getDatabase().setTransactionSuccessful();
					}finally{
						// Runs even if an upsert throws, ending the open batch without marking it
						// successful.
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}																										
				}
			} else {
				// The data is valid but the sync state is not 1, so the page is discarded.
				fail(2);
			} 
		} else fail(1);	
		
	}

	 

}
