/*
 * Fetches one page of Ride rows under request code 2064 and mirrors it into ord_Ride. The
 * response's end row id, total count and page size go into inherited paging fields. A page is
 * written only when the response state is 0 and syncState is 1; otherwise fail is called with 1 or
 * 2.
 */
package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.campaign2.RideDao;
import sk.alsato.tanzanit.campaign2.RideJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RideSyncTask extends EntitySync<Ride> {


	public RideSyncTask(OrderSyncRunner sync) {
		super(sync.session);
		this.requestCode = 2064;
		this.tableName = "ord_Ride";
	}
 

	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		// firstId goes straight to the service, so the page returned starts wherever the caller
		// points; this method fetches one page and does not loop.
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		RideJson json = new RideJson();   
		json.load(jsonResponse);
		ArrayList<Ride> entities = json.rides;
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){				    
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	json.deletedItems.deleteFrom("ord_Ride");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					RideDao dao = new RideDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Ride entity : entities) {
							if(dao.updateRide(entity)==0){
								dao.insertRide(entity);
							}
							count ++;
							// Every 1000th row commits the open transaction and begins a new one.
							// For 2,500 rides that gives commits of 1000 and 1000, with the last
							// 500 committed after the loop.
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
