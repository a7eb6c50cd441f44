/*
 * Shows the nine speed-dial slots, fills each from AppPrefereces, and lets the user assign,
 * replace or remove the number on slots 2 to 9. updateData redraws every slot on each resume and
 * after any change, so a slot view can switch between its empty and assigned states. An empty slot
 * opens contact selection and an assigned slot opens an action dialog. A selection result is
 * stored and the slots redrawn in onActivityResult.
 */
package com.elvefen.unlimitedcalllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.ActionData;
import com.elvefen.unlimitedcalllog.action.ActionItems;
import com.elvefen.unlimitedcalllog.action.IActionListener;
import com.elvefen.unlimitedcalllog.data.ContactInfo;
import com.elvefen.unlimitedcalllog.dialog.ActionDlg;
import com.elvefen.unlimitedcalllog.manager.ContactImageManager;
import com.elvefen.unlimitedcalllog.manager.ContactManager;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;

public class SpeedDialActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_dial);
		
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		updateData();
	}
	
	protected void updateData()
	{
		// Slot views are found by fixed ids; updateItem skips any id that is missing from the
		// layout.
		updateItem(findViewById(R.id.speedDial1), 1);
		updateItem(findViewById(R.id.speedDial2), 2);
		updateItem(findViewById(R.id.speedDial3), 3);
		updateItem(findViewById(R.id.speedDial4), 4);
		updateItem(findViewById(R.id.speedDial5), 5);
		updateItem(findViewById(R.id.speedDial6), 6);
		updateItem(findViewById(R.id.speedDial7), 7);
		updateItem(findViewById(R.id.speedDial8), 8);
		updateItem(findViewById(R.id.speedDial9), 9);
	}
	
	protected void updateItem(View itemView, final int dialKey)
	{
		if( itemView != null )
		{
			TextView speedDialKey = (TextView)itemView.findViewById(R.id.speedDialKey);
			ImageView speedDialImage = (ImageView)itemView.findViewById(R.id.speedDialImage);
			TextView speedDialName = (TextView)itemView.findViewById(R.id.speedDialName);
			TextView speedDialNumber = (TextView)itemView.findViewById(R.id.speedDialNumber);
			
			speedDialKey.setText(String.valueOf(dialKey));
			
			// Key 1 is always shown as voicemail and gets no click listener, so it cannot be
			// reassigned here.
			if( dialKey == 1 )
			{
				// default voicemail
				speedDialImage.setImageResource(R.drawable.ic_speed_voice);
				speedDialImage.setColorFilter(ThemeUtils.instance().getColorAttribute(itemView.getContext(), R.attr.color_backstrong));
				speedDialName.setText(R.string.speed_dial_voicemail);
				speedDialNumber.setText("");
			}
			else
			{
				String number = AppPrefereces.getSpeedDialNumber(dialKey);
				if( TextUtils.isEmpty(number) )
				{
					// no number assigned
					speedDialImage.setImageResource(R.drawable.ic_speed_add);
					speedDialImage.setColorFilter(ThemeUtils.instance().getColorAttribute(itemView.getContext(), R.attr.color_backstrong));
					speedDialName.setText(R.string.speed_dial_addcontact);
					speedDialNumber.setText("");
				} 
				else
				{
					// The tint is removed because an earlier draw of the empty state may have
					// tinted this same view; the contact photo is shown in its own colors.
					speedDialImage.clearColorFilter();
					ContactInfo contactInfo = ContactManager.instance().getContactInfo(number);
					speedDialImage.setImageDrawable(ContactImageManager.instance().getContactImage(itemView.getContext(), contactInfo.mPhotoId, true));

					speedDialName.setText(contactInfo.mContactName);
					speedDialNumber.setText(number);
				}
				
				// The listener is replaced on each redraw and captures only the key; onClickItem
				// reads the number again at click time.
				itemView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						onClickItem(dialKey);
					}
				});
			}
		}
	}
	
	private void onClickItem(final int dialKey)
	{
		String number = AppPrefereces.getSpeedDialNumber(dialKey);
		if( TextUtils.isEmpty(number) )
		{
			startActivitySpeeddialSelect(dialKey);
		}
		else
		{
			ActionDlg speedDialDlg = ActionDlg.newActionDlgType(ActionDlg.ActionDlgType.SPEED_DIAL, ActionData.fromNumber(number));
			speedDialDlg.setActionListener(new IActionListener(this)
			{
				
				@Override
				public boolean onActionClick(int actionId, ActionData actionData)
				{
					// The base listener handles shared actions first. Only actions it leaves
					// unhandled are checked here, and false is returned for actions neither of
					// them recognises.
					if( !super.onActionClick(actionId, actionData) )
					{
						// remove speed dial number
						if( actionId == ActionItems.REMOVE_SPEEDDIAL )
						{
							// Storing null clears the slot; redrawing then shows its add-contact
							// state.
							AppPrefereces.setSpeedDialNumber(dialKey, null);
							updateData();
						}
						// change speed dial number
						else if ( actionId == ActionItems.REPLACE_SPEEDDIAL )
						{
							startActivitySpeeddialSelect(dialKey);
						}
						else
							return false;
					}
					
					return true;
				}
			});
			
			speedDialDlg.show(getSupportFragmentManager(), "");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RQS_SELECT_CONTACT_SPEEDDIAL && resultCode == RESULT_OK)
		{
			String contactNumber = data.getStringExtra(ContactSelectActivity.RES_PHONE_NUMBER);
			int dialKey = data.getIntExtra(ContactSelectActivity.RES_EXTRA_INT, -1);
			// Both the number and the key (-1 when the extra is missing) must be valid before
			// saving; the redraw then shows the new contact.
			if( !TextUtils.isEmpty(contactNumber) && dialKey >= 0 )
			{
				AppPrefereces.setSpeedDialNumber(dialKey, contactNumber);
				updateData();
			}
		}
	}
	
}
