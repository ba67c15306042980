/*
 * Draws store markers on a map overlay and, when a marker is tapped, opens a contact dialog with
 * call and email buttons. Items added through addOverlay are held in a list that the base class
 * reads back through size and createItem. The dialog text and the phone number always come from
 * the StoreLocation passed to the three-argument constructor, not from the tapped item, so one
 * instance describes one store.
 */
package com.calnorio.zaiat;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StoreLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	private Context context;
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private StoreLocation storeLocation;
	private static final String TEL = "tel:";
	private static final String PLAIN_TEXT = "text/plain";
	
	public StoreLocationItemizedOverlay(Drawable defaultMarker, Context context) {
	  // boundCenterBottom sets the marker's bounds so the bottom centre of the drawable sits on
	  // the map point, like a pin tip.
	  super(boundCenterBottom(defaultMarker));
	  this.context = context;
	}
	
	public StoreLocationItemizedOverlay(Drawable defaultMarker, Context context, StoreLocation storeLocation) {
		  super(boundCenterBottom(defaultMarker));
		  this.context = context;
		  this.storeLocation = storeLocation;
	}
	@Override
	protected OverlayItem createItem(int i) {	  
	  return overlays.get(i);
	}

	@Override
	public int size() {
	  return overlays.size();
	}
	
	public void addOverlay(OverlayItem overlay) {
	    overlays.add(overlay);
	    // populate must run after each change to the list so the overlay re-reads size and
	    // createItem; without it the new marker is not drawn or tappable.
	    populate();
	}

	@Override
	protected boolean onTap(int index) {
	  // The tapped index is unused; every marker in this overlay opens the same store's details.
	  Dialog dialog = new Dialog(context, R.style.contact_us_dialog_theme);
	  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  dialog.setContentView(R.layout.contactus);
	  
	  TextView textViewCompanyName = (TextView)dialog.findViewById(R.id.textViewCompanyName);
	  textViewCompanyName.setText(this.storeLocation.getStoreName());
	  
	  TextView textViewCompanyAddress = (TextView)dialog.findViewById(R.id.textViewCompanyAddress);
	  textViewCompanyAddress.setText(this.storeLocation.getAddress());
	  
	  TextView textViewCompanyCityStateZip = (TextView)dialog.findViewById(R.id.textViewCompanyCityStateZip);
	  textViewCompanyCityStateZip.setText(this.storeLocation.getCity() + ", " + 
			  							  this.storeLocation.getState() + " " + 
			  							  this.storeLocation.getZip());
	  
	  TextView textViewPhone = (TextView)dialog.findViewById(R.id.textViewPhone);
	  textViewPhone.setText(this.storeLocation.getPhone());
	  
	  ImageButton imageButtonCall = (ImageButton)dialog.findViewById(R.id.imageButtonCall);
	  imageButtonCall.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
			       Intent callIntent = new Intent(Intent.ACTION_CALL);
			       // The stored phone string is appended to the tel: scheme as is, so "555 1234"
			       // becomes "tel:555 1234".
			       callIntent.setData(Uri.parse(TEL + storeLocation.getPhone()));
			       context.startActivity(callIntent);
			    } catch (ActivityNotFoundException e) { 
			        e.getMessage();
			    }
		}
	  });
	  
	  ImageButton imageButtonSendEmail = (ImageButton)dialog.findViewById(R.id.imageButtonSendEmail);
	  String emailAddress = context.getString(R.string.company_email);
	  
	  TextView textViewEmail = (TextView)dialog.findViewById(R.id.textViewEmail);
	  
	  // The string resource value "N/A" hides the email text and button and leaves the button
	  // without a listener.
	  if (emailAddress.equals("N/A")){
		  imageButtonSendEmail.setVisibility(ImageButton.INVISIBLE);
		  textViewEmail.setVisibility(TextView.INVISIBLE);
	  }else{
		  // A line break is put before the at sign so long addresses wrap, e.g. "name@host" shows
		  // as "name" over "@host".
		  String displayEmail = emailAddress.replace("@", "\n@");
		  textViewEmail.setText(displayEmail);
		  imageButtonSendEmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType(PLAIN_TEXT);
					// EXTRA_EMAIL expects an array of recipients, so the single address is wrapped
					// in a one-element array.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, 
										 new String[]{context.getString(R.string.company_email)});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
										context.getString(R.string.sent_from_my_esticker_app));
					try {
						context.startActivity(emailIntent);
					} catch (ActivityNotFoundException e) {
						e.getMessage();
					}
				}
		  });
	  }
	  
	  dialog.show();
	  
	  // Returning true marks the tap as handled.
	  return(true);
	}
}
