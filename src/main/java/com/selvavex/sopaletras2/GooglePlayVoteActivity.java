/*
 * Asks the user to rate the app: each of the three buttons finishes the activity with its own
 * result code, 1 after opening the store page, 2 for another day and 3 for already voted. The
 * result is set to 2 in onCreate, so leaving any other way, such as with the back button, reports
 * another day.
 */
package com.selvavex.sopaletras2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cat.lib.utils.StringUtils;

public class GooglePlayVoteActivity extends Activity {

	private Activity activity = null;
	private Button btnGotoGoogle = null;
	private Button btnAnotherDay = null;
	private Button btnAlreadyVoted = null;

  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		
  		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_googleplay_vote);
  		
  		btnGotoGoogle = (Button)findViewById(R.id.btnGotoGoogle);
  		btnAnotherDay = (Button)findViewById(R.id.btnAnotherDay);
  		btnAlreadyVoted = (Button)findViewById(R.id.btnAlreadyVoted);
  		
  		btnGotoGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        openUrl("https://play.google.com/store/apps/details?id=com.selvavex.sopaletras2");
		        setResult(1);
		        finish();
			}
		});
  		btnAnotherDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        setResult(2);
		        finish();
			}
		});
  		btnAlreadyVoted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		        setResult(3);
		        finish();
			}
		});
        setResult(2);
  	}

  	private void openUrl(String url) {
  		Intent intent;
  		String s;
  		
  		if (url!=null) {
  			s = StringUtils.copy(url,0,4); 
  			if (!s.equalsIgnoreCase("http")) {
  				s = "http://"+url;
  			} else {
  				s = url;
  			}
  			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(s));
  			startActivity(intent);
  		}
  	}

}
