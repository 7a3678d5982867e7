/*
 * Collects a repair service request from a form, checks it when submit is clicked, posts it as
 * form fields through AsyncRequest, and shows the server's reply in a dialog. onCreate binds the
 * views and the click handler. A passing submit calls insertq, which starts the request with this
 * activity as its callback, and asyncResponse later receives the reply text. The click handler
 * copies the form into the String fields before checking, so insertq works from that click's
 * snapshot. A failing submit sends nothing; it shows a toast and moves focus to the first bad
 * field.
 */
package com.syraro.repairgreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Schedule extends Activity implements AsyncRequest.OnAsyncRequestComplete{



	/**
	 * Form views, bound once in onCreate from activity_schedule; the two Spinners supply city and
	 * preferred time as the text of their selected item.
	 */
	EditText name;
	EditText mobile;
	EditText email;
	EditText address;
	Spinner  city;
	EditText pincode;
	EditText brand;
	EditText problem;
	Spinner  prefer_time;
	Button btnSubmit;

	/**
	 * Text copied from the views on each submit click, overwritten by every click before
	 * validation runs.
	 */
	String name1;
	String mobile1;
	String email1;
	String address1;
	String city1;
	String pincode1;
	String brand1;
	String problem1;
	String prefer_time1;

	// API URL
	String apiURL = "https://service.example/send.php";
	// Post parameters
	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		name   = findViewById(R.id.name);
		mobile = findViewById(R.id.mobile);
		email  = findViewById(R.id.email);
		address= findViewById(R.id.address);
		city   = findViewById(R.id.city);
		pincode= findViewById(R.id.pincode);
		brand  = findViewById(R.id.brand);
		problem= findViewById(R.id.problem); 

		prefer_time = findViewById(R.id.prefer_time);

		btnSubmit = findViewById(R.id.btnLogin);

		btnSubmit.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v){

				name1 = name.getText().toString();
				mobile1 = mobile.getText().toString();
				email1 = email.getText().toString();
				address1 = address.getText().toString();
				city1 = city.getSelectedItem().toString();
				pincode1 = pincode.getText().toString();
				brand1 = brand.getText().toString();
				problem1 = problem.getText().toString();
				prefer_time1 = prefer_time.getSelectedItem().toString();

				// Name, address, brand and problem must be non-blank, the trimmed mobile must be
				// exactly 10 characters (more than 9 and fewer than 11), and the trimmed pincode
				// must be exactly 6. Email is not checked at this step, so a blank email gets past
				// it and fails only at the pattern check below. For example, a pincode of 56001
				// has length 5 and goes to the else branch.
				if(name1.trim().length() > 0 && address1.trim().length() > 0 && problem1.trim().length() > 0 && brand1.trim().length() > 0 && mobile1.trim().length() > 9 && mobile1.trim().length() < 11 && pincode1.trim().length() > 5 && pincode1.trim().length() < 7){

					// The pattern checks run on the untrimmed mobile and email, so spaces that the
					// trimmed length check ignored can still make them fail here.
					if (Patterns.PHONE.matcher(mobile1).matches() && Patterns.EMAIL_ADDRESS.matcher(email1).matches()) {
						insertq(name1,mobile1,email1,address1,city1,pincode1,brand1,problem1,prefer_time1);
					} else {

						Toast.makeText(getApplicationContext(),
								"Please enter correct details", Toast.LENGTH_LONG).show();

						// Focus goes to the first field, in form order, that meets its condition.
						// Any input that fails the checks above meets one of them.
						if(name1.trim().length() <= 0){
							name.requestFocus();
						} else if(mobile1.trim().length() != 10 || !Patterns.PHONE.matcher(mobile1).matches()){
							mobile.requestFocus();
						} else if(email1.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email1).matches()){
							email.requestFocus();
						} else if(address1.trim().length() <= 0){
							address.requestFocus();
						} else if(pincode1.trim().length() != 6){
							pincode.requestFocus();
						} else if(brand1.trim().length() <= 0){
							brand.requestFocus();
						} else if(problem1.trim().length() <= 0){
							problem.requestFocus();
						} 
					}

				} else {

					Toast.makeText(getApplicationContext(),
							"Please enter correct details", Toast.LENGTH_LONG).show();

					// Same focus order as the branch above; the 56001 pincode example reaches
					// pincode only when name, mobile, email and address all pass their tests.
					if(name1.trim().length() <= 0){
						name.requestFocus();
					} else if(mobile1.trim().length() != 10 || !Patterns.PHONE.matcher(mobile1).matches()){
						mobile.requestFocus();
					} else if(email1.trim().length() <= 0 || !Patterns.EMAIL_ADDRESS.matcher(email1).matches()){
						email.requestFocus();
					} else if(address1.trim().length() <= 0){
						address.requestFocus();
					} else if(pincode1.trim().length() != 6){
						pincode.requestFocus();
					} else if(brand1.trim().length() <= 0){
						brand.requestFocus();
					} else if(problem1.trim().length() <= 0){
						problem.requestFocus();
					} 
				}
			}
		});
	}

	/**
	 * Packs the nine form values into a new parameter list and starts a POST to apiURL with this
	 * activity as the completion target, so the reply comes back through asyncResponse.
	 */
	private void insertq(String name ,String mobile,String email,String address,String city,String pincode,String brand,String problem,String prefer_time) {

		// Every value is sent as a plain form field, with submit fixed at 1, in a fresh list per request.
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("submit", "1"));
		params.add(new BasicNameValuePair("name",name));
		params.add(new BasicNameValuePair("mobile",mobile));
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("address",address));
		params.add(new BasicNameValuePair("city",city));
		params.add(new BasicNameValuePair("pincode",pincode));
		params.add(new BasicNameValuePair("brand",brand));
		params.add(new BasicNameValuePair("problem",problem));
		// The preferred time is sent under the key prefert, not prefer_time.
		params.add(new BasicNameValuePair("prefert",prefer_time));

		// Creating and executing our AsyncRequest (as defined in AsyncRequest.java)
		AsyncRequest request = new AsyncRequest(this, "POST", params);
		request.execute(apiURL);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated; returning true still lets the options menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no further action; any other item falls
			// through to the superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void asyncResponse(String response) {

		// Only the exact reply 0 counts as failure; any other text is shown as the request number
		// as it stands, so a reply of 1042 shows Your Request Number is : 1042.
		if (response.equals("0")){

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Service Request").setMessage("Your Request Failed, Please try Later")
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
		            		// Pressing OK starts a fresh Schedule, giving the user a new form to
		            		// try again.
		            		Intent intent = new Intent(getApplicationContext(),Schedule.class);
					        startActivity(intent);

			        }}).show();

          } else  {
        	  
        	  new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Service Request").setMessage("Your Request Number is : " + response)
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	
		            		// After a success, OK also opens a new Schedule, ready for another
		            		// request.
		            		Intent intent = new Intent(getApplicationContext(),Schedule.class);
					        startActivity(intent);

			        }}).show();

          } 
	}
}
