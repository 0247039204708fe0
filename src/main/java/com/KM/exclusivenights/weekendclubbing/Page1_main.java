/*
 * Runs the app's start screen: it fills a country spinner, reads the device's line number, and
 * when the check button is pressed it either opens user creation or starts a server lookup.
 * GetUserDetails sends the number to the server and, when the server reports a match, saves the
 * profile picture as Base64 in AppPreferences. It then shows a confirm dialog built by AskOption
 * on the UI thread. Choosing Yes copies the server profile into AppPreferences and opens
 * Weekendclubbing, and choosing No opens Page2_usercreation. The fields json and pDialog are
 * shared across threads: the lookup writes json and creates pDialog, and the dialog handlers read
 * both, so AskOption's dialog is only built after a lookup that succeeded.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.iharder.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Page1_main extends Activity {
    /**
     * Last server reply, assigned in doInBackground on the worker thread and read later by
     * AskOption's positive button; it stays null until a lookup has returned.
     */
    JSONObject json;
	 // Progress Dialog
    private ProgressDialog pDialog;

    private boolean userProfileFound = false;
    
    /**
     * Replaced in onCreate by the telephony line number, which may be null or empty; the click
     * handler treats null as "no number to look up".
     */
    String user_mobilenr = "";
  // Creating JSON Parser object
  JSONParser jsonParser = new JSONParser();
  Context mCon = this;
    


    // url to look up a user profile by mobile number
    private static final String url_user_details = "https://nightlife.example/app/get_product_details.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Names the array in the reply that holds the profile; only its first element (index 0) is
     * ever read.
     */
    private static final String TAG_USERDETAILS = "user";
    /**
     * These keys are looked up in that first element and each value goes to the matching
     * AppPreferences setter; a few more keys are written inline further down.
     */
    private static final String TAG_User_id = "user_id";
    private static final String TAG_User_visible = "user_visible";
    private static final String TAG_User_firstname = "user_firstname";
    private static final String TAG_User_lastname = "user_lastname";
    private static final String TAG_User_mobilenr = "user_mobilenr";
    private static final String TAG_User_email = "user_email";
    private static final String TAG_User_facebookid = "user_facebookid";
    private static final String TAG_User_dob = "user_dob";
    private static final String TAG_User_gender = "user_gender";

    private static final String TAG_User_fbusername = "user_fbusername";
    private static final String TAG_User_fbname = "user_fbname";
    private static final String TAG_User_fblocale = "user_fblocale";
    private static final String TAG_User_fblink = "user_fblink";
    private static final String TAG_User_fb_location = "user_fb_location";
    private static final String TAG_User_country = "user_country";

	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    	
 
        setContentView(R.layout.page1_main);

     // country spinner
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
           String country = locale.getDisplayCountry();
           if (country.trim().length()>0 && !countries.contains(country)) {
              countries.add(country);
           }
        }
        Collections.sort(countries);
     
        Spinner spin_country = (Spinner)findViewById(R.id.spin_country);  
        
    	List<String> list = new ArrayList<String>();
    	// Put first so it becomes the spinner's default item at position 0; it also appears again
    	// inside the sorted list that follows.
    	list.add("United Kingdom");
    	for (String s : countries)
    	{
    	list.add(s);
    	}

    		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item, list);
    		dataAdapter
    				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		// The spinner is disabled, so it keeps showing its first item, and the stored country
    		// below is set to that same value to match; restoring a profile later overwrites it
    		// with the server's country.
    		spin_country.setEnabled(false);

     		spin_country.setAdapter(dataAdapter);
      		
      		 
      		 AppPreferences appPrefs = new AppPreferences(getApplicationContext());
      		 appPrefs.setUser_country("United Kingdom");
    				
     
        
    			getIntent();

    		TelephonyManager tm = (TelephonyManager) this
    				.getSystemService(Context.TELEPHONY_SERVICE);

    		// The telephony service can return null or an empty string when the SIM does not
    		// expose its number, so this value is not guaranteed.
    		user_mobilenr = tm.getLine1Number();

    		
		ImageButton btn_checkme = (ImageButton) findViewById(R.id.btn_checkMyNumber);
		btn_checkme.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
               try 
               {
            	   // Three-way choice: online with no number goes straight to creation, online
            	   // with a number starts the lookup, and offline only shows a toast and stays
            	   // here; any exception thrown falls through to the creation page.
            	   if  (isOnline() && user_mobilenr == null)
            	   {
         	    	 Intent i = new Intent(getApplicationContext(), Page2_usercreation.class);               	 
            	    	 startActivity(i);
            	   }else if (isOnline()) 
            	   { 
            		new GetUserDetails().execute();
            		} else {
            	   Toast.makeText(getApplicationContext(),
					"You need an active internet connection to register this app", Toast.LENGTH_LONG)
					.show();
            	   }
                }catch (Exception e)
                {
                	 Intent i = new Intent(getApplicationContext(), Page2_usercreation.class);
                	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	        // Starting user Page
            	        startActivity(i);

            	        e.printStackTrace();
                }       
			}
		});

	}



	/**
	 * Returns true only when an active network exists and reports connected; a null active network
	 * gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected());
	}
	
    /**
     * Builds the dialog without showing it, so the caller must call show(); the positive button
     * depends on json and pDialog already being set by GetUserDetails.
     */
    private AlertDialog AskOption(String mTitle, String mMsg, String mPos, String mNeg) throws Exception
    {
    return new AlertDialog.Builder(this) 
    
        //set message, title, and icon
        .setTitle(mTitle) 
        .setMessage(mMsg) 
        .setIcon(R.drawable.ic_menu_gear1)
        
        .setPositiveButton(mPos, new DialogInterface.OnClickListener() 
        {
 
            public void onClick(DialogInterface dialog, int whichButton) {
        pDialog.setMessage("User profile found : Gathering user details..");
        JSONObject user = null;
        try {
			// On a JSONException user stays null, and every later getString call on it depends on
			// this lookup having succeeded.
			user = json.getJSONArray(TAG_USERDETAILS).getJSONObject(0);
            Log.d("alert",user.toString());

			
		} catch (JSONException e) {
			e.printStackTrace();
		}

        	try {
        		// Each field below is copied in its own try block, so a missing key skips only
        		// that field and the remaining fields are still saved.
        		pDialog.setMessage("Welcome back : " + user.getString(TAG_User_firstname) + ", " +  user.getString(TAG_User_lastname));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
 			 AppPreferences appPrefs = new AppPreferences(getApplicationContext());
			 try {
				appPrefs.setUser_id(user.getString(TAG_User_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_firstname(user.getString(TAG_User_firstname));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_lastname(user.getString(TAG_User_lastname));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			 try {
				appPrefs.setUser_mobilenr(user.getString(TAG_User_mobilenr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_email(user.getString(TAG_User_email));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_facebookid(user.getString(TAG_User_facebookid));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_dob(user.getString(TAG_User_dob));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_gender(user.getString(TAG_User_gender));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_fbusername(user.getString(TAG_User_fbusername));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_fblocale(user.getString(TAG_User_fblocale));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_fbname(user.getString(TAG_User_fbname));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_visible(user.getString(TAG_User_visible));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			 try {
				appPrefs.setUser_fblink(user.getString(TAG_User_fblink));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_fb_location(user.getString(TAG_User_fb_location));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_country(user.getString(TAG_User_country));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				// These keys are written inline rather than as constants and must match the
				// server's reply exactly as spelled here.
				appPrefs.setUser_profile_created_at(user.getString("user_profile_createt_at"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_profile_pic(user.getString("user_profile_pic"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 try {
				appPrefs.setUser_university(user.getString("user_uni"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				appPrefs.setUser_actual_mobile_nr(user.getString("user_actual_mobile_nr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Set after all the copies no matter how many of them failed, so a partly restored
			// profile is still marked this way.
			appPrefs.setUser_status("Verified");

            Log.d("alert","user status : " + appPrefs.getUser_status());

            Log.d("page1 ", "User accepted to retrieve and will be forwarded to weekend page");
        	pDialog.setMessage("Forwarding to user creation page.. ");

            // CLEAR_TOP removes activities above an existing Weekendclubbing instance in the back
            // stack rather than stacking a second copy.
            Intent i = new Intent(getApplicationContext(), Weekendclubbing.class);

        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        	
        	
        	
            dialog.dismiss();
            }
        })
 
        .setNegativeButton(mNeg, new DialogInterface.OnClickListener() 
        {
            // Declining the restore leaves preferences as they were (apart from the picture
            // already saved) and sends the user to profile creation.
            public void onClick(DialogInterface dialog, int which) {
            Log.d("Alert ", "user declined to retrieve");
            Intent i = new Intent(getApplicationContext(), Page2_usercreation.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            dialog.dismiss();      
            }
        })
        .create();
        
    }
    
//ASYNC TASK
	class GetUserDetails extends AsyncTask<String, String, String> {
		
		 /**
		  * Runs on the UI thread before doInBackground and creates pDialog, which every later step
		  * updates; it is cancelable, so the back key can dismiss it.
		  */
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(Page1_main.this);
	            pDialog.setMessage("Preparing first start... Please wait...");
	            pDialog.setIndeterminate(false);
	            pDialog.setCancelable(true);
	            pDialog.show();
	        }

	      
	        /**
	         * Runs on a worker thread: it sends the number as a GET parameter, reads the "success"
	         * flag, and routes to the dialog or the creation page; the returned null is ignored.
	         */
	        protected String doInBackground(String... args) {
		
                //check if user can be found on server
            	 AppPreferences appPrefs = new AppPreferences(getApplicationContext());
            	 // Set on each path: true only when success is 1; any other value or a
            	 // JSONException gives false, which routes to creation.
            	 boolean foundOnServer;
                try {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("user_mobilenr", user_mobilenr));


                    // The progress dialog is a view, so its text is changed through runOnUiThread
                    // rather than from this worker thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pDialog.setMessage("Checking if any userprofile found");
                        }
                    });

            		// getting user details by making HTTP request
            		// Note that user details url will use GET request
            		json = jsonParser.makeHttpRequest(
            				url_user_details, "GET", params);
                    // check your log for json response
                    Log.d("given mobile nr: ", user_mobilenr);
                    Log.d("Page1..", json.toString());
                    
                    
                    // json success tag
                    int success = json.getInt(TAG_SUCCESS);
                    Log.d("Page1_jsonGetSuccessStatus", String.valueOf(success));

                    if (success == 1) {
                        //User profile found on server
                    	foundOnServer = true;
                    	
                    	//retrieve user image
                    	try 
                		{  
                    		// the picture is the found user's, named by the reply's fbusername (nothing is stored yet)
                    		String fbusername = json.getJSONArray(TAG_USERDETAILS).getJSONObject(0).getString(TAG_User_fbusername);
                    		// The picture path uses the fbusername twice, as folder and file name:
                    		// a user "abc" maps to users/abc/abc.jpg on the same host.
                    		Log.d("user load picture", "https://nightlife.example/app/users/" + fbusername + "/" + fbusername + ".jpg");
                    		URL image_url = new URL("https://nightlife.example/app/users/" + fbusername + "/" + fbusername + ".jpg");
                    		Log.d("user load picture", "stream opening");

                    		 // The image is downloaded, decoded to a Bitmap, then re-encoded as
                    		 // JPEG at quality 100 and stored in preferences as a Base64 string.
                    		 InputStream image_stream = image_url.openConnection().getInputStream();
                    		 Bitmap downloaded_image = BitmapFactory.decodeStream(image_stream);
                    		 image_stream.close();

                    		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    		  Log.d("user load picture", "Streem compressing");

                    		  downloaded_image.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
                    		  String encodedImage = Base64.encodeBytes(baos.toByteArray());
                    		  Log.d("user load picture", "encoding finished");

                    		  // This picture is saved before the user answers the dialog, so it is
                    		  // kept even if they later choose No.
                    		  appPrefs.setUser_image(encodedImage);
                    		  Log.d("user load picture", "encoded in prefs saved");

                    		  } 
                    	catch (Exception e) {
                    		  // Any failure while fetching or encoding the picture is only logged,
                    		  // and the lookup still counts as found.
                    		  Log.d("user load picture", "Failed");
                    		  }
                    } else {
                        // user not found
                        foundOnServer = false;
                    }
                } catch (JSONException e) {
                	foundOnServer = false;
                    e.printStackTrace();
                }

                // Dialogs must be built and shown on the UI thread, so a found profile posts
                // AskOption there; if building it throws, the user goes to the creation page
                // instead.
                if (foundOnServer)
                {
                	 //user found so proceed by displaying dialog
                	 runOnUiThread(new Runnable() 
                	 {
                         public void run() 
                         {
                        	 
                        	 try  
                        	 { 
                        			AlertDialog diaBox = AskOption("Please confirm","I found an existing profile for your mobile number. Would you like to restore your profile?","Yes","No");

                        			diaBox.show();

                        			} 
                        	catch (Exception e) 
                        	{
			
                        		Intent i = new Intent(getApplicationContext(), Page2_usercreation.class);
                        		// Starting user Page
                        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        		startActivity(i);

                        }
                         }
                         });
                }
                else 
                {
                	 // no profile to restore, go to the creation page
                	 Intent i = new Intent(getApplicationContext(), Page2_usercreation.class);
                	 // No profile was found (or the reply failed to parse), so creation opens
                	 // directly with CLEAR_TOP and no dialog is shown.
                	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          	        startActivity(i);
                }

                return null;
            }

            /**
             * Runs on the UI thread after doInBackground returns, on both the found and not-found
             * paths, and closes the progress dialog opened in onPreExecute.
             */
            protected void onPostExecute(String file_url) {
                // dismiss the dialog once the lookup is done
                pDialog.dismiss();
             }
	
	}

}
