/*
 * Loads one page of Visit rows under request code 2002 into cpr_Brand. Paging values from the
 * response are stored in inherited fields. When the response state is 0 and syncState is 1,
 * deleted items are removed from the table, then each row is updated, or inserted if the update
 * touched nothing, in transactions of at most 1000 rows.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.store.BrandDao;
import sk.alsato.tanzanit.store.BrandJsonReader;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class BrandSyncTask extends EntitySync<Visit> {
	
	
	
	public BrandSyncTask(ProductSyncRunner sync) {	
		super(sync.session);
		this.requestCode = 2002;
		this.tableName = "cpr_Brand";
	}
	 
	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		BrandJsonReader json = new BrandJsonReader();	
		json.load(jsonResponse);
		ArrayList<Visit> entities = json.brands;
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	// Deletion is done by the deletedItems list itself against cpr_Brand, and it
			    	// runs before the upsert loop.
			    	json.deletedItems.deleteFrom("cpr_Brand");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					BrandDao dao = new BrandDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Visit entity : entities) {
							// An update count of 0 means no matching row exists, so the row is
							// inserted; each row thus costs one or two statements.
							if(dao.update(entity)==0){
								dao.insert(entity);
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
						// Ends the last open chunk whether or not the loop finished. The insert
						// and update statements are released only after that.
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
