/*
 * Lets the user type or scan a vehicle ID, checks it locally, then confirms it remotely on a
 * background thread and stores the result. IDs of 3 to 9 characters go straight to the remote
 * check. IDs of 10 or more characters are treated as VINs: they must be exactly 17 valid
 * characters with a correct check digit. A scan fills the text field and presses save, and the IME
 * Done action does the same. The field validateVehicleID holds the running task, and
 * progressDialog is opened in onPreExecute and closed by whichever callback ends the task.
 */
package com.calnorio.zaiat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.CharBuffer;

public class AddVehicle extends Activity {
	
	/**
	 * Typed text passes through vehicleIDEntryFilter, so by the time save runs it is uppercase and
	 * holds no symbols.
	 */
	private EditText enterVehicleIDEditText; 
	private Button clearButton; 
	private Button saveButton;
	private ImageButton scanEstickerIDImageButton;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private String appUUID;
														
	/**
	 * Holds the most recently started lookup, so that save, onStop and the progress dialog's
	 * cancel handler can all cancel that task.
	 */
	private ValidateVehicleID validateVehicleID;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.addvehicle);
                    
        clearButton = (Button) findViewById(R.id.buttonClear);
        clearButton.setOnClickListener(clearButtonListener);
            
        saveButton = (Button) findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(saveButtonListener);
                        
        enterVehicleIDEditText = (EditText) findViewById(R.id.editTextEnterVehicleID);							
        // Turning off suggestions stops the keyboard from offering word corrections for what is a
        // code, not a word.
        enterVehicleIDEditText.setInputType(enterVehicleIDEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);	
        enterVehicleIDEditText.setFilters(new InputFilter[] { vehicleIDEntryFilter });
        enterVehicleIDEditText.setImeActionLabel("Submit", KeyEvent.KEYCODE_ENTER);
        enterVehicleIDEditText.setOnEditorActionListener(vehicleIDOnEditorActionListener);
        
        preferences = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
        // If no ID is stored, the literal "UNDEFINED" is sent with each lookup.
        appUUID = preferences.getString("APP_UUID", "UNDEFINED");
        
        scanEstickerIDImageButton = (ImageButton) findViewById(R.id.imageButtonScanEstickerID);
        scanEstickerIDImageButton.setOnClickListener(scanEstickerIDImageButtonListener);
        // The activity opens with focus on the scan button rather than the text field.
        scanEstickerIDImageButton.requestFocus();
    }
	
	
	@Override
	public void onStop() {
	
		// Cancelling here makes onCancelled run instead of onPostExecute, so no dialog is shown
		// and finish is not called on an activity that has stopped.
		if (validateVehicleID != null)
			validateVehicleID.cancel(true);
		super.onStop();		
	}
			
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       // The result is null for request codes this scan integration did not start, so other
       // activity results are ignored.
       IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
       if (scanResult != null) {
          
    	  enterVehicleIDEditText.setText(scanResult.getContents());
          // An empty or cancelled scan leaves the field empty and does not trigger a save.
          if (enterVehicleIDEditText.getText().length() > 0)
        	  saveButton.performClick();
    	}
    }
	
	public OnClickListener scanEstickerIDImageButtonListener = new OnClickListener() {
				
		@Override
		public void onClick(View v) {
			IntentIntegrator integrator = new IntentIntegrator(AddVehicle.this);
			integrator.initiateScan();	
		}
	};
	
	public OnEditorActionListener vehicleIDOnEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			// Other editor actions return false, so the widget keeps its default handling for
			// them.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				saveButton.performClick();
				return true;
			}
			
			return false;
		}
	}; 
			
	public OnClickListener clearButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			enterVehicleIDEditText.setText("");
		}
	};
	
	public OnClickListener saveButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
						
			char checkDigit;
			int current = 0;
			int value = 0;
			int chkSum = 0;
			int keyValue; 
			int i;
	
			// Any ID shorter than 3 characters is rejected before anything else is checked.
			if (enterVehicleIDEditText.getText().length() < 3) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);

				builder.setTitle(getString(R.string.invalid_entry));
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getString(R.string.ok), null);
				builder.setMessage(getString(R.string.estickerid_too_short_msg));
				
				AlertDialog gotItDialog = builder.create();
				gotItDialog.show();
				
				return;
			}
			else if (enterVehicleIDEditText.getText().length() > 9) {
				
				
				// Lengths 10 to 16 count as a short VIN. The filter caps input at 17, so the
				// too-long branch is reached only if the text gets longer than that some other
				// way.
				if (enterVehicleIDEditText.getText().length() < 17) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);

					builder.setTitle(getString(R.string.vin_too_short));
					builder.setIcon(R.drawable.ic_dialog_alert);
					builder.setPositiveButton(getString(R.string.ok), null);
					builder.setMessage(getString(R.string.must_be_17_characters));

					AlertDialog gotItDialog = builder.create();
					gotItDialog.show();
					
					return;
				}
				else if (enterVehicleIDEditText.getText().length() > 17) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);
	
					builder.setTitle(getString(R.string.vin_too_long));
					builder.setIcon(R.drawable.ic_dialog_alert);
					builder.setPositiveButton(getString(R.string.ok), null);
					builder.setMessage(getString(R.string.must_be_17_characters));
	
					AlertDialog gotItDialog = builder.create();
					gotItDialog.show();
		
					return;
				}
				
				// The ninth character is the check digit. It may be 0 to 9, or 'X' for 10. Any
				// other character gives -1, and because a remainder mod 11 is never -1, the check
				// then always fails.
				checkDigit = enterVehicleIDEditText.getText().charAt(8);
								
				if (Character.isDigit(checkDigit))
					keyValue = Character.digit(checkDigit, 10);
				else if (checkDigit == 'X')
					keyValue = 10;
				else
					keyValue = -1;
				
				for(i = 0; i < enterVehicleIDEditText.getText().length(); i++) { 
					
					current = enterVehicleIDEditText.getText().charAt(i) ;
					// A character is allowed only if it lies in '0'..'Z', is not one of the
					// punctuation marks between '9' and 'A', and is not Q, O or I.
					if (!((current >= '0') && (current <= 'Z')) 
							|| (((current > '9') && (current < 'A')) 
							|| (current == 'Q') 
							|| (current == 'O') 
							|| (current == 'I'))) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);
			
						builder.setTitle(getString(R.string.invalid_entry));
						builder.setIcon(R.drawable.ic_dialog_alert);
						builder.setPositiveButton(getString(R.string.ok), null);
						builder.setMessage(enterVehicleIDEditText.getText().charAt(i) 
								+ " " + getString(R.string.is_not_a_valid_vin_character));
			
						AlertDialog gotItDialog = builder.create();
						gotItDialog.show();
				
						return;
					}
						
					// Letters map to their VIN transliteration values, digits to themselves
					if (current > '@') {
						// Letters start from A=1 and are then folded. For example J=10 becomes 1,
						// R=18 becomes 9, S=19 becomes 2, and Z=26 becomes 9. A to H keep the
						// values 1 to 8.
						value = (current - '@');
		
						if (value >= 9) {
							if (value < 19)
								value -= 9;
							else
								value -= 17;
						}
					}
					else
						value = (current - '0');
						
					// current is reused here as the position weight: 8 down to 2 for positions 1
					// to 7, 10 for position 8, 0 for position 9, 9 for position 10, and 8 down to
					// 2 again for positions 11 to 17. Because the check digit's weight is 0, it
					// does not count toward its own sum.
					switch (i+1)	{
						case	1	:
						case	11	:	current = 8;
										break;
										
						case	2	:	
						case	12	:	current = 7;
										break;
										
						case	3	:	
						case	13	:	current = 6;
										break;
										
						case	4	:	
						case	14	:	current = 5;
										break;
										
						case	5	:	
						case	15	:	current = 4;
										break;
										
						case	6	:	
						case	16	:	current = 3;
										break;
										
						case	7	:	
						case	17	:	current = 2;
										break;
										
						case	8	:	current = 10;
										break;
										
						case	9	:	current = 0;
										break;
										
						case	10	:	current = 9;
										break;
						default		: 	break;
					}
					
					// For example, 'J' in position 1 adds 1 × 8 = 8, and '5' in position 8 adds 5
					// × 10 = 50.
					chkSum += (value * current);
					
				}
						
				//Verify check digit
				if ((chkSum % 11) != keyValue) {
		
					AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);
	
					builder.setTitle(getString(R.string.invalid_vin));
					builder.setIcon(R.drawable.ic_dialog_alert);
					builder.setPositiveButton(getString(R.string.ok), null);
					builder.setMessage(getString(R.string.verify_vin_entry));
	
					AlertDialog gotItDialog = builder.create();
					gotItDialog.show();
			
					return;
				}
			}	
		
			// Any earlier lookup is cancelled first, so at most one result is ever applied.
			if (validateVehicleID != null)
				validateVehicleID.cancel(true);

			validateVehicleID = new ValidateVehicleID();
			validateVehicleID.execute((Object[]) null);
		}
	};
		
	private class ValidateVehicleID extends AsyncTask<Object, Object, EStickerActivity.StatusCodes> {

		
		@Override	
		protected EStickerActivity.StatusCodes doInBackground(Object... params) {
			
			EStickerActivity.StatusCodes retValue = null;
										
			try {
				// The short pause gives a quick cancel a chance to land before the network request
				// starts. If the sleep is interrupted by cancel(true), it only prints a trace, and
				// the isCancelled check below stops the work.
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			
			// A cancelled task returns null. AsyncTask then calls onCancelled, not onPostExecute,
			// so the null never reaches the title and message lookups there.
			if (!isCancelled()) {
				
				Vehicle vehicle = Vehicle.getVehicleFromAutopollNET(getString(R.string.autopollnet_folder), enterVehicleIDEditText.getText().toString(), appUUID);
							
				// The request may take a while, so cancellation is checked again before anything
				// is written to the database.
				if (!isCancelled()) {
					
					if (vehicle.getStatusCode() == EStickerActivity.StatusCodes.SUCCESS) {
												
						DatabaseConnector databaseConnector = new DatabaseConnector(AddVehicle.this);
										
						// If the update reports zero rows, the vehicle is treated as new and
						// inserted.
						if (databaseConnector.updateVehicle(vehicle, false) == 0) 
							databaseConnector.insertRecord(vehicle);
						
						SharedPreferences preferences = getSharedPreferences("APP_PREFERENCES", MODE_PRIVATE);
						SharedPreferences.Editor preferencesEditor = preferences.edit();
						// Stores this vehicle's ID under "LAST_VEHICLE_ID_SELECTED" in the same
						// preferences file the UUID comes from.
						preferencesEditor.putString("LAST_VEHICLE_ID_SELECTED", vehicle.getVehicleID());
						preferencesEditor.apply();						
					}
						
					retValue = vehicle.getStatusCode();
				}				
			}
			
			return retValue;
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			// The dialog is always set in onPreExecute, which AsyncTask runs before the task can
			// be cancelled through its callbacks.
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(EStickerActivity.StatusCodes statusCode) {
			
			progressDialog.dismiss();
						
			if (statusCode == EStickerActivity.StatusCodes.SUCCESS) {
				
				Toast.makeText(AddVehicle.this,	getString(R.string.vehicle_added_msg),	Toast.LENGTH_LONG).show();
								
				AddVehicle.this.finish();
			}
			else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AddVehicle.this);
	
				// The title is the enum constant's name with underscores turned into spaces.
				builder.setTitle(statusCode.toString().replace("_", " "));
				builder.setIcon(R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getString(R.string.ok), null);
				// The messages are indexed by ordinal, so statusMessages must list them in the
				// same order as StatusCodes is declared.
				builder.setMessage(EStickerActivity.statusMessages[statusCode.ordinal()]);

				AlertDialog gotItDialog = builder.create();
				gotItDialog.show();
			}			
		}

		@Override
		protected void onPreExecute() {
						
			super.onPreExecute();
			
			// The dialog has no set length and can be cancelled, and cancelling it cancels the
			// task through the shared field.
			progressDialog = ProgressDialog.show(AddVehicle.this, getString(R.string.validating),
					getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					if (validateVehicleID != null)
						validateVehicleID.cancel(true);
				}
			});
		}		
    }
	
	public InputFilter vehicleIDEntryFilter = new InputFilter() {
	
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
				
			// Each source character adds at most one character to the buffer. Returning the
			// buffer's text replaces the inserted text, so characters that were skipped are simply
			// dropped.
			CharBuffer buffer = CharBuffer.allocate(source.length());
			for (int i = start; i < end; i++) {
			
				// Input is capped at 17 characters in total, counting the characters kept, so a
				// dropped leading 'I' does not cut off a VIN's last character. Each source
				// character yields at most one output character, so a buffer the size of source
				// cannot overflow.
				if (dstart + buffer.position() < 17) {
										
					// Shifted number-row symbols become the digit on the same key, for example '!'
					// becomes '1' and ')' becomes '0'.
					switch (source.charAt(i)) {
						case '!': buffer.append('1'); break;
						case '@': buffer.append('2'); break;
						case '#': buffer.append('3'); break;
						case '$': buffer.append('4'); break;
						case '%': buffer.append('5'); break;
						case '^': buffer.append('6'); break;
						case '&': buffer.append('7'); break;
						case '*': buffer.append('8'); break;
						case '(': buffer.append('9'); break;
						case ')': buffer.append('0'); break;
						case 'I': 
						// An 'I' typed at the start of the field is dropped, and one typed
						// anywhere else becomes '1'. dstart is the insertion point for the whole
						// inserted run, so text pasted at position 0 loses every 'I'.
						case 'i': if (dstart > 0) {
										buffer.append('1');
							      }
								  break;
						case 'O':
						// 'O' is replaced with zero because the save check does not allow the
						// letter O.
						case 'o': buffer.append('0');
								  break;
						default:
								// Any other character that is not a letter or digit, such as a
								// space or '-', is dropped.
								if (Character.isLetterOrDigit(source.charAt(i))) {
									
									if (Character.isLowerCase(source.charAt(i))) {
										
										buffer.append(Character.toUpperCase(source.charAt(i)));
									}
									else {
										
										buffer.append(source.charAt(i));
									}
								}
					}
				}
			}
			
			// flip sets the buffer's limit to the number of characters written, so toString
			// returns only the kept characters.
			buffer.flip();
			return buffer.toString();
		}	
	};	
}
