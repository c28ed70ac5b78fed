/*
 * Loads one page of Person rows under request code 1060 into pr_Product, sharing the runner's
 * session. The response's end row id, count and list size are stored in inherited fields. A
 * state-0 page read while syncState is 1 has its deletions applied, and then its rows are updated
 * or inserted in transactions of up to 1000 rows. Otherwise fail is called with 1 or 2.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.store.ProductDao;
import sk.alsato.tanzanit.store.product.ProductParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductSyncTask extends EntitySync<Person> {
	
	
	public ProductSyncTask(ProductSyncRunner sync) {	
		super(sync.session); // get common session
		this.requestCode = 1060;
		this.tableName = "pr_Product";
	}		 
	
	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		ProductParser json = new ProductParser();   
		json.load(jsonResponse);
		ArrayList<Person> entities = json.items;
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		
		// State 0 means the page parsed correctly. Any other value skips writing and calls
		// fail(1).
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	json.deletedItems.deleteFrom("pr_Product");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					ProductDao dao = new ProductDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Person entity : entities) {
							// updateProduct returning 0 means no stored row matched, so
							// insertProduct adds it.
							if(dao.updateProduct(entity)==0){
								dao.insertProduct(entity);
							}
							count ++;
							if( count % 1000  == 0){
								dao.database.getDatabase().setTransactionSuccessful();
								dao.database.getDatabase().endTransaction();
								dao.database.getDatabase().beginTransaction();
							}		
						}
						dao.database.getDatabase().setTransactionSuccessful();
					}finally{
						// Closes the last chunk even on an exception. Earlier chunks committed at
						// 1000-row marks stay committed.
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}																										
				}
			} else {
				fail(2);
			} 
		} else fail(1);		
		
	}

	 

}
