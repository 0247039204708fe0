/*
 * Reads the profile form into name-value pairs when the create button is pressed, then runs them
 * through a background task that POSTs them with JSONParser. On a reply whose "success" is 1, the
 * task writes the server's user_id and the same form values into AppPreferences, marks the status
 * "Verified" and returns null. Otherwise it returns the server's message. onPostExecute dismisses
 * the progress dialog and either opens the weekend page or shows the refusal. The pDialog field is
 * what links the task's two UI-thread steps.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a user profile on the app's server from the form. On success the profile and the new
 * user id are stored, the status becomes "Verified" and the weekend page opens; a refusal is told
 * by a toast.
 */
public class Page2_usercreation extends Activity {
	EditText txt_firstname, txt_lastname, txt_mobilenr, txt_email, txt_dob;
	Spinner spin_gender;
	/**
	 * Set in onPreExecute and dismissed in onPostExecute of the same task.
	 */
	ProgressDialog pDialog;
	// url to create a user profile
	private static final String url_create_user = "https://nightlife.example/api/create_product.php";
	private JSONParser jsonParser = new JSONParser();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page2_usercreation);

		txt_firstname = (EditText) findViewById(R.id.page2_txt_firstname);
		txt_lastname = (EditText) findViewById(R.id.page2_txt_lastname);
		txt_mobilenr = (EditText) findViewById(R.id.page2_txt_mobilenr);
		txt_email = (EditText) findViewById(R.id.page2_txt_email);
		txt_dob = (EditText) findViewById(R.id.page2_txt_dob);
		spin_gender = (Spinner) findViewById(R.id.page2_spin_gender);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.gender_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_gender.setAdapter(adapter);

		Button btn_create = (Button) findViewById(R.id.page2_btn_create);
		btn_create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the form is read here, on the UI thread; the task only talks to the server
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user_firstname", txt_firstname.getText().toString().trim()));
				params.add(new BasicNameValuePair("user_lastname", txt_lastname.getText().toString().trim()));
				params.add(new BasicNameValuePair("user_mobilenr", txt_mobilenr.getText().toString().trim()));
				params.add(new BasicNameValuePair("user_email", txt_email.getText().toString().trim()));
				params.add(new BasicNameValuePair("user_dob", txt_dob.getText().toString().trim()));
				params.add(new BasicNameValuePair("user_gender", spin_gender.getSelectedItem().toString()));
				new CreateNewUser(params).execute();
			}
		});
	}

	/**
	 * The varargs of execute are not used; the input comes through the constructor, and the String
	 * result carries the outcome.
	 */
	class CreateNewUser extends AsyncTask<String, String, String> {
		private final List<NameValuePair> params;

		CreateNewUser(List<NameValuePair> params) {
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Page2_usercreation.this);
			pDialog.setMessage("Creating your profile please wait..");
			pDialog.setIndeterminate(false);
			// Cancelling the dialog only hides it: the task keeps running, and onPostExecute still
			// stores the profile and navigates.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// When the server can't be reached or doesn't answer with JSON, JSONParser returns an
			// empty object, and getInt below then throws. That case ends as an empty refusal.
			JSONObject json = jsonParser.makeHttpRequest(url_create_user, "POST", params);
			Log.d("page2_usercreation", json.toString());
			try {
				// Only exactly 1 counts as created; 0 or any other number takes the refusal path.
				if (json.getInt("success") == 1) {
					AppPreferences appPrefs = new AppPreferences(getApplicationContext());
					// A success reply without user_id throws here and is reported as a refusal,
					// before any profile field has been stored.
					appPrefs.setUser_id(json.getString("user_id"));
					appPrefs.setUser_firstname(params.get(0).getValue());
					appPrefs.setUser_lastname(params.get(1).getValue());
					appPrefs.setUser_mobilenr(params.get(2).getValue());
					appPrefs.setUser_email(params.get(3).getValue());
					appPrefs.setUser_dob(params.get(4).getValue());
					appPrefs.setUser_gender(params.get(5).getValue());
					appPrefs.setUser_status("Verified");
					return null;
				}
				// An absent message becomes "", so the toast then shows only its fixed sentence.
				return json.optString("message", "");
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}

		/** a null result means created; otherwise it is the server's reason, maybe empty */
		protected void onPostExecute(String refusal) {
			pDialog.dismiss();
			// null and "" differ here: only null means created. A failed request returns "" and
			// shows the toast with no reason.
			if (refusal == null) {
				Intent i = new Intent(getApplicationContext(), Weekendclubbing.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Toast.makeText(Page2_usercreation.this, "Sorry, your profile could not be created. "
						+ refusal, Toast.LENGTH_LONG).show();
			}
		}
	}
}
