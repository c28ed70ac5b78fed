/*
 * Loads one page of Leave rows under request code 2001 into cpr_Group. After the response's paging
 * values are stored in inherited fields, a state-0 page read while syncState is 1 has its
 * deletions applied. Its rows are then upserted in transactions of up to 1000 rows; any other
 * combination calls fail.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.records.Leave;
import sk.alsato.tanzanit.store.GroupDao;
import sk.alsato.tanzanit.store.GroupParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class GroupSyncTask extends EntitySync<Leave> {
	

	
	
	public GroupSyncTask(ProductSyncRunner sync) {	
		super(sync.session);
		this.requestCode = 2001;
		this.tableName = "cpr_Group";
	}
	 
	
	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		GroupParser json = new GroupParser();   
		json.load(jsonResponse);
		ArrayList<Leave> entities = json.items;
		// currentPage takes the response's end row id, not a page number.
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){			    
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	json.deletedItems.deleteFrom("cpr_Group");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					GroupDao dao = new GroupDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Leave entity : entities) {
							// update is tried first and insert follows only on a zero result, so
							// existing rows are overwritten in place.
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
						// Runs even when an exception is thrown, so the open chunk is always
						// ended. Rows committed at earlier 1000-row marks are not undone.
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
