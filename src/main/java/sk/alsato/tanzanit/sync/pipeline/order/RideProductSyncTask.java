/*
 * Fetches one page of Allocation rows from SyncService under request code 2065 and mirrors it into
 * the local ord_RideProduct table. The page's end row id, total count and size are stored in
 * inherited paging fields. Only when the response state is 0 and syncState is 1 are server
 * deletions applied and the rows upserted in transactions of up to 1000 rows.
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.campaign2.RideProductDao;
import sk.alsato.tanzanit.campaign2.RideProductJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RideProductSyncTask extends EntitySync<Allocation> {
		

		public RideProductSyncTask(OrderSyncRunner sync) {
			super(sync.session);
			// Request code handed to SyncService.getEntity to pick this entity feed.
			this.requestCode = 2065;
			this.tableName = "ord_RideProduct";
		}
	 

		@Override
		public void readEntityData(int firstId) throws IOException,
				ParserConfigurationException, JSONException, SAXException
		{
			String jsonResponse = SyncService.getEntity(requestCode, firstId);
			RideProductJson json = new RideProductJson();   
			json.load(jsonResponse);
			ArrayList<Allocation> entities = json.items;
			currentPage = json.endRowId;
			totalCount = json.count;
			pageCount = entities.size();
			
			if(json.state==0){
				// reading rows was OK, entites are valid now
				if(syncState==1){				    
				    if (json.deletedItems!=null && json.deletedItems.size()>0) {
				    	json.deletedItems.deleteFrom("ord_RideProduct");
					}
					if(entities.size()>0){
						processedCount += entities.size();
						RideProductDao dao = new RideProductDao();					
						dao.database.getDatabase().beginTransaction();
						int count = 0;
						try{
							for (Allocation entity : entities) {
								// A zero result from update is taken to mean no row matched, so
								// the entity is inserted instead. Deletions ran first, so a row
								// that is both deleted and returned in the same page ends up
								// present.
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
