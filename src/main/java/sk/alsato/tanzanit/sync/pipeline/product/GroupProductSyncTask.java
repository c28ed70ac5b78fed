/*
 * Loads one page of Letter rows under request code 2000 into cpr_GroupProduct. The response's end
 * row id, total count and list size are copied into inherited paging fields. Only a response with
 * state 0, read while syncState is 1, is applied: deletions first, then update-or-insert per row,
 * with a commit at every 1000th row and once more at the end.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.f.records.Letter;
import sk.alsato.tanzanit.store.GroupProductDao;
import sk.alsato.tanzanit.store.GroupProductParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class GroupProductSyncTask extends EntitySync<Letter> {
	

	
	
	public GroupProductSyncTask(ProductSyncRunner sync) {		
		super(sync.session);
		this.requestCode = 2000;
		this.tableName = "cpr_GroupProduct";
	}
	 

	@Override
	public void readEntityData(int firstId) throws IOException,
			ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		GroupProductParser json = new GroupProductParser();   
		json.load(jsonResponse);
		ArrayList<Letter> entities = json.items;
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){
			    // Deletions are skipped when the list is null or empty. Otherwise they are removed
			    // before new rows are written.
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
			    	json.deletedItems.deleteFrom("cpr_GroupProduct");
				}
				if(entities.size()>0){
					processedCount += entities.size();
					GroupProductDao dao = new GroupProductDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Letter entity : entities) {
							if(dao.update(entity)==0){
								dao.insert(entity);
							}
							count ++;
							// count % 1000 is 0 at rows 1000, 2000 and so on. A page of 999 rows
							// therefore runs as one transaction, committed after the loop.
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
				// fail(2) is reached when the page parsed with state 0 but syncState is not 1.
				fail(2);
			} 
		} else fail(1);	
		
	}

	 
}
