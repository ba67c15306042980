/*
 * setLoyaltyVehicle must be called before the fragment's view is created, because onCreateView
 * binds the views and then calls fillInLoyalty once, which reads the stored vehicle. Each field's
 * text is formed by appending the vehicle's value to the label text that the layout already holds.
 * Fields that have no data are made invisible, which keeps their space in the layout. The points
 * still needed for the next reward are worked out as the redeem threshold minus the current
 * points.
 */
package com.calnorio.zaiat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 *
 * Loyalty Program reward info is displayed in a DialogFragment.  The data is
 * passed in as a Vehicle object before the dialog is shown.
 */
public class LoyaltyProgram extends DialogFragment {

    private LinearLayout layout;

    /**
     * These view references are bound in onCreateView and then written only by fillInLoyalty.
     */
    private TextView loyaltyProgramName;
    private TextView loyaltyExpiration;
    private TextView loyaltyPoints;
    private TextView loyaltyNextReward;
    private TextView loyaltyLastReward;
    private TextView loyaltyReward;
    private Button closeButton;

    // Will need this in order to populate data
    private Vehicle vehicle;

    // tag for logging
    private static final String TAG = LoyaltyProgram.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.loyalty_dialog_fragment, container);

        // initialize the views from the fragment
        layout = (LinearLayout) rootView.findViewById(R.id.loyaltyLinearLayout);
        layout.setBackgroundColor(getResources().getColor(R.color.background_color));

        loyaltyProgramName = (TextView) rootView.findViewById(R.id.loyaltyProgramNameTextView);
        loyaltyExpiration = (TextView) rootView.findViewById(R.id.loyaltyExpirationTextView);
        loyaltyPoints = (TextView) rootView.findViewById(R.id.loyaltyPointsTextView);
        loyaltyNextReward = (TextView) rootView.findViewById(R.id.loyaltyNextRewardTextView);
        loyaltyLastReward = (TextView) rootView.findViewById(R.id.loyaltyLastRewardTextView);
        loyaltyReward = (TextView) rootView.findViewById(R.id.loyaltyRewardTextView);

        closeButton = (Button) rootView.findViewById(R.id.loyaltyCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });

        // Hide the dialog's title bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Populate the loyalty data as we will have it at this point
        fillInLoyalty();

        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This stores the vehicle that fillInLoyalty reads; a call made after the view exists does not
     * refresh the text that is already shown.
     */
    public void setLoyaltyVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Each shown value is appended to the label currently in its view, so running this twice on
     * the same views would append the values a second time.
     */
    private void fillInLoyalty() {

        // With no vehicle there is nothing to show, so the fragment is dismissed instead of
        // showing bare labels; it no longer shows a dialog, so onStart does not show one.
        if (vehicle == null) {
            setShowsDialog(false);
            dismiss();
            return;
        }

        // This stays 0 when points are not tracked, are empty or fail to parse, so the next-reward
        // count below then shows the full redeem threshold.
        int points = 0;

        loyaltyProgramName.setText(vehicle.getLoyaltyDescription());

        // Empty and null expirations are treated alike and hide the row.
        if (vehicle.getLoyaltyExpiration() != null && vehicle.getLoyaltyExpiration().length() > 0) {
            loyaltyExpiration.setText(loyaltyExpiration.getText() + " " + vehicle.getLoyaltyExpiration());
        } else {
            loyaltyExpiration.setVisibility(View.INVISIBLE);
        }

        // The raw points string is still displayed when parsing fails; only the number used for
        // the next-reward calculation falls back to 0.
        if (vehicle.getLoyaltyPoints() != null && vehicle.isTracksPoints() && vehicle.getLoyaltyPoints().length() > 0) {
            try {
                points = Integer.parseInt(vehicle.getLoyaltyPoints());
            } catch (Exception e) {
                points = 0;
                Log.d(TAG, "Problem parsing points from string", e);
            }
            loyaltyPoints.setText(loyaltyPoints.getText() + " " + vehicle.getLoyaltyPoints());
        } else {
            loyaltyPoints.setVisibility(View.INVISIBLE);
        }

        if (vehicle.getLoyaltyPointsToRedeem() != null && vehicle.isTracksPoints() && vehicle.getLoyaltyPointsToRedeem().length() > 0) {
            int pointsToGo = 0;
            try {
                // For example, with 500 points to redeem and 320 current points this gives 180; if
                // the current points had not parsed, it would give 500.
                pointsToGo = (Integer.parseInt(vehicle.getLoyaltyPointsToRedeem()) - points);
            } catch (Exception e) {
                // Bad data -- leave pointsToGo at 0
            }
            // The result reads as the label, then the number, then the points word, such as
            // "<label> 180 <points text>".
            loyaltyNextReward.setText(loyaltyNextReward.getText() + " " + String.valueOf(pointsToGo) + " " + getString(R.string.loyalty_points_text));
        } else {
            loyaltyNextReward.setVisibility(View.INVISIBLE);
        }

        // A date is shown only when the string is non-empty; the string is displayed as stored,
        // without parsing.
        if (vehicle.getLoyaltyLastRewardDate() != null && vehicle.getLoyaltyLastRewardDate().length() > 0) {
            loyaltyLastReward.setText(loyaltyLastReward.getText() + " " + vehicle.getLoyaltyLastRewardDate());
        } else {
            loyaltyLastReward.setVisibility(View.INVISIBLE);
        }

        if (vehicle.getLoyaltyReward() != null && vehicle.getLoyaltyReward().length() > 0) {
            loyaltyReward.setText(loyaltyReward.getText() + " " + vehicle.getLoyaltyReward());
        } else {
            loyaltyReward.setVisibility(View.INVISIBLE);
        }

        // This requests a redraw of the container after the text and visibility changes above.
        layout.invalidate();

    }

}
