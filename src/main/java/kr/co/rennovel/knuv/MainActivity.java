/*
 * Registers this app's university-list XML addresses with UrlBuilder, then runs the shared
 * SwitActivity startup and shows the splash layout.
 */
package kr.co.rennovel.knuv;

import app.UrlBuilder;

import android.os.Bundle;

import res.ResourceIds;

import kr.co.rennovel.common.SwitActivity;

public class MainActivity extends SwitActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String univListUrls[] = new String[]{
				"http://m1.mirror.example/univxml/campus/university_5.xml",
				"http://m2.mirror.example/univxml/campus/university_5.xml",
				"http://m2.mirror.example/univxml/campus/university_5.xml"
		};
		
		// Set before super.onCreate so the list is already in place when the inherited startup
		// runs.
		UrlBuilder.setUnivListUrls(univListUrls);
		super.onCreate(savedInstanceState);
        
        setContentView(ResourceIds.splashLayout);
	}
}
