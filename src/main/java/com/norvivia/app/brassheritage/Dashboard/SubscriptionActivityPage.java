/*
 * Activates the app with an offline pin. The bottom button passes the typed pin to activateApp,
 * which rejects an empty pin. It sends the pin, the account email, phone and id to the activation
 * server. A reply containing "OK" is read as a day count and handed to
 * ActionUtil.extendSubscription. Any other reply is shown to the user as an alert.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.InternetReader;

public class SubscriptionActivityPage extends ManagedActivity {

	EditText activationPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_page);

		setTitle("Subscribe to "+getString(R.string.app_name));
		activationPin = findViewById(R.id.activation_pin);
		findViewById(R.id.whatsapp).setOnClickListener(view -> new ActionUtil(getInstance()).contactSupportCenter());
		findViewById(R.id.bottom).setOnClickListener(view -> activateApp(activationPin.getText().toString()));
	}

	void activateApp(String myCode){
		// Only an empty pin is rejected here; any other text is sent to the server.
		if(myCode.length() < 1){
			toast("Please enter a valid activation pin");
			return;
		}

		// The base host comes from a system property, with a default if it is unset. Each value is
		// escaped with Uri.encode so symbols in a pin, email or phone cannot break the query
		// string.
		String url = System.getProperty("brassheritage.activation", "http://activation.example")+"/functions/initializer.php?code="+Uri.encode(myCode)+"&id="+Uri.encode(getMyAccountSingleton().getEmail())+"&activate=true&phone="+Uri.encode(getMyAccountSingleton().getPhone())+"&reusepin=false";
		InternetReader reader = new InternetReader(getInstance());
		reader.setFullUrl(url);
		reader.addParams("myid",getMyAccountSingleton().getId());
		reader.addParams("getduration","true");
		reader.setShowProgress(true);
		reader.setProgressMessage("Activating app. Please wait");
		reader.setOnInternetCompleteListener(results -> {
			// Response format: "OK|<days>"
			if(results.contains("OK")){
				// The day count is the second piece after splitting on "|". For example, "OK|90"
				// gives 90.
				int result = Global.getIntegerValue(Global.split(results,"|")[1]);
				int months = result/30;

				// Only the day count is passed on, as a string, for example "90".
				new ActionUtil(SubscriptionActivityPage.this).extendSubscription(String.valueOf(result));
			}else {
				showAlert(results);
			}

		});
		reader.setOnErrorListener(error -> {

		});
		reader.start();
	}

}
