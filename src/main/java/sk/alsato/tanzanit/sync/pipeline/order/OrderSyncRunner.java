package sk.alsato.tanzanit.sync.pipeline.order;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sync.SyncTask;

public class OrderSyncRunner {
		
	public SyncTask session;    
	
	public boolean isReady(){
		if(session!=null){
			if (session.state==1 && 
			    session.stepStatus==1) return true;  // no errors occurred
		} 
		return false;
	}
	
	
	public void syncAll() throws Exception{
		if(isReady()) new OrderSync(this).syncAll();
		if(isReady()) new RegisterOrderSync(this).syncAll();
		if(isReady()) new OrderPersonSync(this).syncAll(); 
		if(isReady()) new CampaignSync(this).syncAll(); 
		if(isReady()) new ProductSync(this).syncAll();
		if(isReady()) new RideSyncTask(this).syncAll();	
		if(isReady()) new RideProductSyncTask(this).syncAll();    	
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2;
	} 
	
	public void syncByIds( ArrayList<String> entityKeys) 
			throws IOException, ParserConfigurationException, JSONException, SAXException{    
		
		if(isReady()) new OrderSync(this).syncByNumbers(entityKeys);		
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2; 	
	}
	
	public void syncByState(int state) 
			throws IOException, ParserConfigurationException, JSONException, SAXException{    
		
		if(isReady()) new OrderSync(this).syncByState(state);		
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2; 	
	}
 	public void syncByKeys( ArrayList<String> entityKeys) 
			throws IOException, ParserConfigurationException, JSONException, SAXException{    
		
		if(isReady()) new OrderSync(this).markDispatchedByNumbers(entityKeys);		
		// if everything seems to be fine until now...
		if(isReady()) session.stepStatus=2; 	
	}
	
}
