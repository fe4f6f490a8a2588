/*
 * Shows the preferences screen from its XML resource together with a promotion layout whose image
 * buttons open outside pages. Four buttons share one listener that shows a toast and opens a fixed
 * web page through an ACTION_VIEW intent, and the fifth opens a market details page the same way.
 */
package ca.milario.SynergisticImageExplorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class PromotionActivity extends PreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.promotion);

		// on click listeners
		ImageClickListener   ImageListener = new ImageClickListener();
		// Each listener is made once and shared by its buttons, since onClick never looks at which
		// view was tapped.
		AppClickListener     AppListener = new AppClickListener();
		
		// Each id must exist in the promotion layout; otherwise findViewById returns null and the
		// setOnClickListener call throws.
		ImageButton ib1 = (ImageButton)findViewById(R.id.imageButton1);
		ib1.setOnClickListener(ImageListener); 
		ImageButton ib2 = (ImageButton)findViewById(R.id.imageButton2);
		ib2.setOnClickListener(ImageListener);
		ImageButton ib3 = (ImageButton)findViewById(R.id.imageButton3);
		ib3.setOnClickListener(ImageListener);
		ImageButton ib4 = (ImageButton)findViewById(R.id.imageButton4);
		ib4.setOnClickListener(ImageListener);
		ImageButton ib5 = (ImageButton)findViewById(R.id.imageButton5);
		ib5.setOnClickListener(AppListener);
	}
	
	class ImageClickListener implements View.OnClickListener
	{

		public void onClick(View v) {
			Toast.makeText(getApplicationContext(), "Lauching webpage" , Toast.LENGTH_SHORT).show();
			Intent browse = new Intent(Intent.ACTION_VIEW);
			browse.setData(Uri.parse("http://www.gallery.example/DigitalComposites/Landscapes/11807539_dpAaR#834295252_iepXA"));
			// If no installed app handles the URI, startActivity throws ActivityNotFoundException.
			startActivity(browse);
		}
		
	}
	
	class AppClickListener implements View.OnClickListener
	{

		public void onClick(View v) {
			Toast.makeText(getApplicationContext(), "Lauching market" , Toast.LENGTH_SHORT).show();
			Intent MarketIntent = new Intent(Intent.ACTION_VIEW);
			MarketIntent.setData(Uri.parse("market://details?id=ca.milario.AmethystCloudIE"));
			startActivity(MarketIntent);
		}
		
	}
}
