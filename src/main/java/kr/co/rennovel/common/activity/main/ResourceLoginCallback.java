/*
 * Handles the parsed reply to a resource check made during login and decides whether the
 * university's resource files must be downloaded again. A null record shows a reconnect dialog
 * whose positive button retries through ReconnectClickListener. A record with id 200 is compared
 * with the university code and date kept in SharedPreferences. A change, or a missing
 * images_enc.xml, starts ResourceDownloadTask; otherwise the saved files are loaded into the
 * image, message and config stores and startQuaviFen is called. Records with any other id cause no
 * action.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.Session;

import android.app.Activity;
import android.content.SharedPreferences;

import app.univ.Record;
import app.univ.AppConfig.UnivRecord;

import app.parser.BaseXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import store.ImageStore;

import loader.XmlLoader;

import ui.dialog.MessageDialog;

class ResourceLoginCallback implements BaseXmlParser.ResultCallback {

    final LoginActivity activity;
    final UnivRecord univRecord;

    ResourceLoginCallback(LoginActivity activity, UnivRecord univRecord) {
        this.activity = activity;
        this.univRecord = univRecord;
    }

    @Override
    public void onResult(Record record) {
        // A null record means no usable reply, so the user chooses between reconnecting and
        // cancelling.
        if (record == null) {
            MessageDialog dialog = MessageDialog.createNotify(activity, AppConfig.messageStore.get("alert_msg_07"));
            dialog.setPositiveButton(AppConfig.messageStore.get("text_reconnect"));
            dialog.setNegativeButton(AppConfig.messageStore.get("text_cancel"));
            dialog.setResultListener(new ReconnectClickListener(this));
            dialog.show();
            return;
        }
        
        // Only id 200 is handled; any other id leaves the login flow where it is.
        if (record.getId() == 200) {
        	
        	String savedUniv = ""; 
            String resDate = "";
        	// Holds the university code and resource date from the last download. Both default to
        	// empty when nothing has been saved yet.
        	SharedPreferences pref = activity.getSharedPreferences("SaveResourceInfo", Activity.MODE_PRIVATE);
            if(pref != null)
			{
            	savedUniv = pref.getString("resuniv", "");
            	resDate = pref.getString("resdate", "");
			}
        	
        	String currentUniv = univRecord.getUnivCode();  	
        	// The download uses the catalog's record for the same university code, not the
        	// univRecord passed in.
        	UnivRecord downloadUniv =  Session.getInstance().getUnivCatalog().findUniv(currentUniv);
        	
        	
        	final String savedRscDir = activity.getFilesDir().getAbsolutePath()+"/resource/images_enc.xml";
    		// A download is needed when the university changed, when the server date in
    		// record.getContent() differs from the saved one, or when images_enc.xml is absent.
    		// For example, the same university with a new date triggers a download.
    		File f = new File(savedRscDir);
    		        		
    		// 저장된 리소스가 없거나 변경된 경우 새로 받음
        	if(!currentUniv.equals(savedUniv) || !record.getContent().equals(resDate) || !f.exists()) {
        		// The preferences are committed before the download runs. If the download then
        		// fails, the images_enc.xml existence check still forces a new download next time.
        		if(pref != null)
    			{
        			SharedPreferences.Editor editor = pref.edit();
	  			  	editor.putString("resuniv", currentUniv);
	  			  	editor.putString("resdate", record.getContent());
	  			  	editor.commit();
    			}
        		activity.new ResourceDownloadTask(downloadUniv).execute(new String[0]);
        	}
        	else{ // 저장된 리소스 사용
        		if(f.exists()) {
        			// Marks the image store as file-backed before the saved images are loaded into
        			// it.
        			AppConfig.imageStore.sourceType = ImageStore.SourceType.FILES;
        			
        			final String rscDir = activity.getFilesDir().getAbsolutePath()+"/resource/";
        			try {
    					// All three files must exist. If any is missing, the exception is only
    					// logged and QuaviFen is never started.
    					FileInputStream imageInput = new FileInputStream(new File(rscDir+"images_enc.xml"));
    			        FileInputStream messageInput = new FileInputStream(new File(rscDir+"messages_enc.xml"));
    			        FileInputStream configInput = new FileInputStream(new File(rscDir+"config_enc.xml"));
    			        
    			        // Images, messages and configs are loaded in that order from the app's
    			        // files directory; the true flag is the same for all three loaders.
    			        XmlLoader.loadImages(activity.context, imageInput, AppConfig.imageStore, true);
    			        XmlLoader.loadMessages(activity.context, messageInput, AppConfig.messageStore, true);
    			        XmlLoader.loadConfigs(activity.context, configInput, AppConfig.configStore, true);
    			        
    				   	AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  1");
    				   	// QuaviFen starts only after images, messages and configs have all
    				   	// loaded.
    				   	activity.startQuaviFen();
    			        
    				} catch (FileNotFoundException e1) {
    					e1.printStackTrace();
    				}	
        		}
        		else {
        			AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  2");
        			activity.startQuaviFen();
        		}
		        
        	}       	
        }
    }

}
