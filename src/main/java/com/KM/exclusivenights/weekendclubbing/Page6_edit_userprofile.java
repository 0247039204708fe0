/*
 * Shows the stored user profile in editable fields and lets the user log out of the app, log out
 * of Facebook, or save edits. onCreate fills every view from AppPreferences, wires the three
 * buttons to confirmation dialogs built by AskOption, and starts LoadUserPicture to decode the
 * stored Base64 picture off the UI thread. Confirming "Save" runs UpdateUserProfile, which reads
 * the fields, posts them as form parameters and writes the same values back into AppPreferences
 * only when the server answers with success 1. Both background tasks share the pDialog field for
 * their progress dialog.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Page6_edit_userprofile extends Page0_base {
	Spinner spin_gender;
	EditText txt_profilename, txt_firstname, txt_lastname, txt_email, txt_university,txt_statusmsg;
	EditText txt_dob,txt_mobilenr;
	CheckBox cbtn_allowparty, cbtn_allowchat;
	Button btn_loginfb,btn_logoutapp,btn_logoutfb, btn_save;
	ImageView user_display;
	String[] menuItems = { "Edit User profile", "Payment Info", "FAQ", "About",
			"Invite friends", "Comment Box" };
	
	AlertDialog.Builder builder;
	TextView lbl_profilename;
		/**
		 * Shared by LoadUserPicture and UpdateUserProfile: each onPreExecute assigns a new dialog
		 * here, and each onPostExecute dismisses whichever dialog the field holds at that moment.
		 */
		ProgressDialog pDialog;
	// url to update the user profile
		String url_update_user = "https://nightlife.example/api/update_product.php";
		// JSON Parser
			private JSONParser jsonParser = new JSONParser();
			/**
			 * Used as the Toast context inside runnables posted from UpdateUserProfile's
			 * background thread.
			 */
			Context mCon = Page6_edit_userprofile.this;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.page6_edit_userprofile);
		// initialise variables

		AppPreferences appPrefs = new AppPreferences(
				getApplicationContext());
		TextView lbl_profilename = (TextView) findViewById(R.id.lbl_profilename);
		txt_profilename = (EditText) findViewById(R.id.txt_profilename);
		txt_firstname = (EditText) findViewById(R.id.txt_firstname);
		txt_lastname = (EditText) findViewById(R.id.txt_lastname);
		txt_dob = (EditText) findViewById(R.id.txt_dob);
		txt_mobilenr = (EditText) findViewById(R.id.txt_mobilenr);
		txt_email = (EditText) findViewById(R.id.txt_email);
		
		txt_university = (EditText) findViewById(R.id.txt_university);
		txt_statusmsg = (EditText) findViewById(R.id.txt_statusmsg);
		user_display = (ImageView) findViewById(R.id.page6_pp);
		
		cbtn_allowchat = (CheckBox) findViewById(R.id.cbtn_allowchat);
		cbtn_allowparty = (CheckBox) findViewById(R.id.cbtn_allowparties);
		
		btn_loginfb = (Button) findViewById(R.id.btn_connectfb);
		btn_logoutapp =(Button) findViewById(R.id.btn_logoutapp);
		btn_logoutfb = (Button) findViewById(R.id.btn_logoutfb);
		btn_save = (Button) findViewById(R.id.btn_save);

		// set texts of text fields
		Log.d("user profile", appPrefs.getUser_fbname());
		lbl_profilename.setText(appPrefs.getUser_fbname());
		txt_profilename.setText(appPrefs.getUser_fbname());
		txt_firstname.setText(appPrefs.getUser_firstname());
		txt_lastname.setText(appPrefs.getUser_lastname());
		txt_dob.setText(appPrefs.getUser_dob());
		txt_mobilenr.setText(appPrefs.getUser_mobilenr());
		txt_email.setText(appPrefs.getUser_email());
		txt_university.setText(appPrefs.getUser_university());
		txt_statusmsg.setText(appPrefs.getUser_statusmsg());
		// Visibility and chat flags are stored as strings; only "1" checks a box, and any other
		// value leaves it unchecked.
		cbtn_allowparty.setChecked(appPrefs.getUser_visible().equals("1"));
		cbtn_allowchat.setChecked(appPrefs.getUser_allow_chat().equals("1"));
		
		//populate adapter with gender list
		spin_gender = (Spinner) findViewById(R.id.spin_gender);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.gender_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_gender.setAdapter(adapter);
		
		//set selected for user gender
		if(appPrefs.getUser_gender().toLowerCase().equals("female")){
			spin_gender.setSelection(0);
		}else{
			spin_gender.setSelection(1);
		}

		// The title string passed to AskOption also serves as the action key that its
		// positive-button handler matches on.
		btn_logoutapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diaBox = AskOption("Logout",
						"Do you want to log out your session from this device?",
						"Yes", "No");
				diaBox.show();

			}

		});
		
		btn_logoutfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diaBox = AskOption("Logout-FB",
						"Do you want to log out your session from this device?",
						"Yes", "No");
				diaBox.show();

			}

		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diaBox = AskOption("Save",
						"Would you like to save your changes?",
						"Yes", "No");
				diaBox.show();
			}
		});

		// Started last, after user_display has been bound, because the task writes the decoded
		// bitmap into that view.
		new LoadUserPicture().execute();

	}

	/**
	 * Builds the dialog but does not show it; callers call show(). mTitle is final because the
	 * positive listener reads it later to choose "Logout", "Logout-FB" or "Save"; any other title
	 * leaves that handler doing nothing. The negative button only closes the dialog.
	 */
	private AlertDialog AskOption(final String mTitle, String mMsg, String mPos,
			String mNeg) {
		return new AlertDialog.Builder(this)
				// set message, title, and icon
				.setTitle(mTitle)
				.setMessage(mMsg)
				.setIcon(R.drawable.ic_menu_gear1)
				.setPositiveButton(mPos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						AppPreferences appPrefs = new AppPreferences(getApplicationContext());
						if (mTitle.equals("Logout")){
							// An app logout only clears the stored user status; the Facebook token
							// and profile fields stay in preferences.
							appPrefs.setUser_status("");
							dialog.dismiss();

							Intent intent = new Intent(getApplicationContext(),
									Page1_main.class);
							// With CLEAR_TOP, if Page1_main is already in the task, every activity
							// above it, this page included, is finished and Page1_main comes to
							// the front.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							
						}else if(mTitle.equals("Logout-FB")){
							
							
							// A zero expiry and an empty token clear the stored Facebook session,
							// while the user status from an app logout is left unchanged.
							appPrefs.setAccess_expires(0L);
							appPrefs.setAccess_token("");
						
							dialog.dismiss();
							Intent intent = new Intent(getApplicationContext(),
									Page1_main.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							
							
						}
						else if(mTitle.equals("Save")){
							dialog.dismiss();
							// The save runs only after the user confirms; the confirmation closes
							// first so the task's progress dialog is the only one on screen.
							new UpdateUserProfile().execute();
						}
					}

				})

				.setNegativeButton(mNeg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create();

	}

	/**
	 * Decodes the Base64 picture kept in preferences into a Bitmap on a background thread, then
	 * hands it to the UI thread for display.
	 */
	class LoadUserPicture extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Page6_edit_userprofile.this);
			pDialog.setMessage("Loading images..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		protected String doInBackground(String... params1) {

			// decode the stored profile picture
			AppPreferences preferences = new AppPreferences(
					getApplicationContext());
			byte[] imageBytes;
			try {
				// Any exception from reading or decoding is caught and only logged, so the view
				// keeps whatever it showed. If the bytes are not a decodable image,
				// decodeByteArray returns null and the view is set to no image.
				imageBytes = Base64.decode(preferences.getUser_image());
				final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				// views may only be touched on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						user_display.setImageBitmap(bitmap);
					}
				});

			} catch (Exception e) {
				Log.d("user load picture", "Failed");
			}

			// The result is unused; onPostExecute receives null and only closes the progress
			// dialog.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details

			pDialog.dismiss();

		}

	}
	
	/**
	 * Sends the edited profile as a POST and mirrors the saved values into AppPreferences when the
	 * server confirms success.
	 */
	class UpdateUserProfile extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Page6_edit_userprofile.this);
            pDialog.setMessage("Updating your profile please wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
 
        /**
         * Sends the edited user profile to the server
         * */
        protected String doInBackground(String... args) {
        	AppPreferences appPrefs = new AppPreferences(
    				getApplicationContext());
        	Log.d("page6_do it in background","gathering details to save");
            // The id comes from preferences, not from the form, so the user cannot change which
            // record the request names.
            String user_id = appPrefs.getUser_id();
            String user_fbname = txt_profilename.getText().toString();
            String user_firstname = txt_firstname.getText().toString();
            String user_lastname = txt_lastname.getText().toString();
            String user_mobilenr = txt_mobilenr.getText().toString();
            String user_email = txt_email.getText().toString();
            String user_dob = txt_dob.getText().toString();
            String user_uni = txt_university.getText().toString();
            String user_statusmsg = txt_statusmsg.getText().toString();
            // If the spinner has no selection, getSelectedItem returns null, the toString call
            // throws, and user_gender stays null both in the request and in preferences.
            String user_gender = null;
			try {
				Log.d("page6_do it in background","going to gather gender");
				user_gender = spin_gender.getSelectedItem().toString();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

            String user_visible;
            String user_allow_chat;
            
            Log.d("page6_do it in background","going to gather checkbuttons");
            // Checkbox states are encoded as "1" or "0", the same strings onCreate compares
            // against when it restores them.
            if(cbtn_allowparty.isChecked()){
            	user_visible ="1";
            }else{
            	user_visible ="0";
            }
            if(cbtn_allowchat.isChecked()){
            	user_allow_chat ="1";
            }else{
            	user_allow_chat ="0";
            }
            
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Field values are posted exactly as typed, with no trimming; an empty field is sent
            // as an empty string.
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("user_fbname", user_fbname));
            params.add(new BasicNameValuePair("user_firstname", user_firstname));
            params.add(new BasicNameValuePair("user_lastname", user_lastname));
            params.add(new BasicNameValuePair("user_mobilenr", user_mobilenr));
            params.add(new BasicNameValuePair("user_email", user_email));
            params.add(new BasicNameValuePair("user_dob", user_dob));
            params.add(new BasicNameValuePair("user_uni", user_uni));
            params.add(new BasicNameValuePair("user_statusmsg", user_statusmsg));
            params.add(new BasicNameValuePair("user_gender", user_gender));
            params.add(new BasicNameValuePair("user_visible", user_visible));
            params.add(new BasicNameValuePair("user_allow_chat", user_allow_chat));
            Log.d("page3", params.toString());
 
            Log.d("page3", "Json created with null value");
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_update_user,
                    "POST", params);
            Log.d("page6_userupdate", json.toString());
            
            // Check for success tag
            Log.d("page6_userupdate", "cheking user success tag");
            try {
                // Only the integer 1 counts as success; any other value shows the failure toast.
                // If the key is missing or not a number, a JSONException is printed, no toast
                // appears and preferences stay untouched.
                int success = json.getInt("success");
 
                if (success == 1) {
                    // user successfully updated
                	Log.d("page6_userupdate", "user saved successfully");
                	
                	//update AppPreference with new data that was entered
                	
         			appPrefs.setUser_fbname(user_fbname);
         			appPrefs.setUser_firstname(user_firstname);
         			appPrefs.setUser_lastname(user_lastname);
         			appPrefs.setUser_mobilenr(user_mobilenr);
         			appPrefs.setUser_dob(user_dob);
         			appPrefs.setUser_email(user_email);
         			appPrefs.setUser_university(user_uni);
         			appPrefs.setUser_statusmsg(user_statusmsg);
         			appPrefs.setUser_gender(user_gender);
         			appPrefs.setUser_visible(user_visible);
         			appPrefs.setUser_allow_chat(user_allow_chat);
         			
                	// Toasts must be shown on the UI thread, so they are posted there from this
                	// background method.
                	runOnUiThread(new Runnable() {
        				public void run() {
        					Toast.makeText(mCon, "User details updated successfully", Toast.LENGTH_SHORT)
        							.show();
        				}
        			});
                	
                    
                } else {
                    // failed to update user
                	runOnUiThread(new Runnable() {
        				public void run() {
        					Toast.makeText(mCon, "sorry updation has failed :((", Toast.LENGTH_SHORT)
        							.show();
        				}
        			});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e1) {
				e1.printStackTrace();
			}
 
            return null;
        }
 
        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.setMessage("You are great! profile successfully updated..");
            // Closes the dialog held in the shared field once the request and any preference
            // updates have finished.
            pDialog.dismiss();
        }
 
    }
	
}
