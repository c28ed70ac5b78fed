/*
 * Loads one page of Task file records under request code 1062 into pr_ProductFileData and keeps
 * the matching files on disk in step. The response's paging values are copied into inherited
 * fields. When the response state is 0 and syncState is 1, deletions go through shouldSkip, which
 * removes the stored files before the rows. Each received row is then upserted, and any base64
 * content is written to a file named from the request code, id and extension, with database
 * commits every 1000 rows.
 */
package sk.alsato.tanzanit.sync.pipeline.product;

import d.a.a.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.f.records.Bed;
import sk.alsato.tanzanit.f.records.Task;
import sk.alsato.tanzanit.store.FileDataDao;
import sk.alsato.tanzanit.store.FileDataJsonParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.FileUtils;

public class ProductFileSyncTask extends EntitySync<Task> {
	
	public ProductFileSyncTask(ProductSyncRunner sync) {
		super(sync.session);
		requestCode = 1062;
		tableName = "pr_ProductFileData";
	}	 
	
	@Override
	public void readEntityData(int firstId)
		throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String jsonResponse = SyncService.getEntity(requestCode, firstId);
		FileDataJsonParser json = new FileDataJsonParser();  
		json.load(jsonResponse);
		ArrayList<Task> entities = json.fileDataList;
		currentPage = json.endRowId;
		totalCount = json.count;
		pageCount = entities.size();
		
		if(json.state==0){
			// reading rows was OK, entites are valid now
			if(syncState==1){
			    if (json.deletedItems!=null && json.deletedItems.size()>0) {
					// shouldSkip is used instead of a plain deleteFrom so the stored files go
					// along with the rows. Its return value is not used here.
					shouldSkip(json.deletedItems);
				}
				if(entities.size()>0){
					processedCount += entities.size();
					FileDataDao dao = new FileDataDao();					
					dao.database.getDatabase().beginTransaction();
					int count = 0;
					try{
						for (Task entity : entities) {
							if(dao.updateFileData(entity)==0){
								dao.insertFileData(entity);
							}
							
							// The file is written while the row's chunk is still open, but the
							// write itself is not part of the database transaction.
							if(!TextUtil.isEmpty(entity.fileDataBase64)){
								// store the base64 content as a file
								FileUtils.writeBase64File(requestCode, 
										entity.extension, entity.fileDataId, entity.fileDataBase64);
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

	@Override
	public boolean shouldSkip(CredentialList filters) {
		// process deleted items
		if (filters!=null && filters.size()>0) {
			FileDataDao dao = new FileDataDao();
			for (Credential filterItem : filters) {
				Bed query = new Bed();
				// Each filter uses ; between conditions, and these become SQL AND: "a=1;b=2" turns
				// into "a=1 AND b=2" for the lookup.
				query.subtitle = filterItem.filter.replace(";", " AND ");
				Task f = dao.findFileData(query);
				if(f!=null){
					// delete the stored file from the file system
					FileUtils.deleteFilesWithPrefix(requestCode, f.fileDataId);
					
				}
			}
			// delete from database
			filters.deleteFrom("pr_ProductFileData");
		}		
		// Returns true in every case, even when no filters were given.
		return true;
	}
	
	 
}
