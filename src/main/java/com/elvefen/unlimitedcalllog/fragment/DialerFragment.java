/*
 * Phone keypad screen. Key taps from DialerHost play a tone when enabled and append to the number
 * field. Every text change is forwarded to DialerSearch as its filter, and picks from the search
 * or its result dialog replace the field. The call button dials the typed number or, with an empty
 * field, loads the last number for a second press.
 */
package com.elvefen.unlimitedcalllog.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvefen.unlimitedcalllog.AppPrefereces;
import com.elvefen.unlimitedcalllog.R;
import com.elvefen.unlimitedcalllog.action.CustomActions;
import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.controls.ActionBarCustom;
import com.elvefen.unlimitedcalllog.controls.PopupMenuView;
import com.elvefen.unlimitedcalllog.dialog.DialerResultDlg;
import com.elvefen.unlimitedcalllog.manager.LogManager;
import com.elvefen.unlimitedcalllog.util.KeypadTone;
import com.elvefen.unlimitedcalllog.util.ThemeUtils;
import com.elvefen.unlimitedcalllog.view.DialerEditText;
import com.elvefen.unlimitedcalllog.view.DialerHost;
import com.elvefen.unlimitedcalllog.view.DialerSearch;

/**
 * Keypad with the typed number and the best matching contact. Long press: 0 types '+', 1 calls the
 * voicemail, 2 to 9 call the speed dial number or let the user pick one.
 */
public class DialerFragment extends BaseFragment implements ActionBarCustom.OnActionBarListener, DialerHost.OnKeyListener,
		DialerSearch.OnDialerListener, DialerResultDlg.OnDialerResultListener
{
	private DialerEditText mEditText;
	private DialerSearch mDialerSearch;
	private KeypadTone mKeypadTone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_dialer, container, false);

		ActionBarCustom actionBar = (ActionBarCustom)view.findViewById(R.id.actionBarDialer);
		actionBar.addRightItem(ActionBarCustom.ItemBarId.MENU, R.drawable.ic_menu, 0);
		actionBar.setOnActionBarListener(this);

		mDialerSearch = (DialerSearch)view.findViewById(R.id.dialerSearch);
		mDialerSearch.setOnDialerListener(this);

		mEditText = (DialerEditText)view.findViewById(R.id.dialerEditText);
		mEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs on every edit, including setText from other handlers, so the search always
				// follows the field's full text.
				mDialerSearch.setFilter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		((DialerHost)view.findViewById(R.id.dialerHost)).setOnKeyListener(this);

		// Delete removes the last character; a long press clears the number.
		ImageView delete = (ImageView)view.findViewById(R.id.dialerDelete);
		ThemeUtils.instance().setImageState(delete, R.drawable.ic_delete);
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Editable text = mEditText.getText();
				// An empty field is left alone; otherwise the last character goes, so '0123'
				// becomes '012'.
				if (text.length() > 0)
					text.delete(text.length() - 1, text.length());
			}
		});
		delete.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				mEditText.setText("");
				// Returning true consumes the long press, so no click (a one-character delete)
				// follows it.
				return true;
			}
		});

		ImageView call = (ImageView)view.findViewById(R.id.dialerCall);
		ThemeUtils.instance().setImageState(call, R.drawable.ic_call);
		call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String number = mEditText.getText().toString();
				// An empty field takes the last number (redial); the next press calls it.
				if (TextUtils.isEmpty(number))
				{
					String lastNumber = LogManager.instance().getLastNumber();
					// With no last number the press does nothing.
					if (lastNumber != null)
						mEditText.setText(lastNumber);
				}
				else
					CustomActions.actionCall(getBaseActivity(), number);
			}
		});

		mKeypadTone = new KeypadTone(getActivity());

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The tone player is opened on every resume and released in onPause, so it exists only
		// while the screen is in front.
		mKeypadTone.onCreate();

		// A number handed over by another screen (Dial action).
		String number = ((MainActivity)getActivity()).getDialNumber();
		if (number != null)
			mEditText.setText(number);
	}

	@Override
	public void onPause()
	{
		mKeypadTone.onDestroy();
		super.onPause();
	}

	/**************************************************************************
	 * DialerHost.OnKeyListener
	 **************************************************************************/

	@Override
	public void onItemClick(int keyCode, int toneType)
	{
		// The default of 1 keeps tones on until the preference is set to 0 or below.
		if (AppPrefereces.getIntPref(AppPrefereces.PrefKey.DIALER_KEYPADTONE, 1) > 0)
			mKeypadTone.playTone(toneType);

		if (keyCode == KeyEvent.KEYCODE_STAR)
			mEditText.append("*");
		else if (keyCode == KeyEvent.KEYCODE_POUND)
			mEditText.append("#");
		else
			mEditText.append(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
	}

	@Override
	public boolean onItemLongClick(int keyCode, int toneType)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_0)
			mEditText.append("+");
		else if (keyCode == KeyEvent.KEYCODE_1)
			CustomActions.actionVoiceMail(getBaseActivity());
		else if (keyCode >= KeyEvent.KEYCODE_2 && keyCode <= KeyEvent.KEYCODE_9)
		{
			// Example: a long press on 5 gives dialKey 5; an empty speed dial slot 5 opens the
			// picker for that slot, a stored number is called.
			int dialKey = keyCode - KeyEvent.KEYCODE_0;
			String number = AppPrefereces.getSpeedDialNumber(dialKey);
			if (TextUtils.isEmpty(number))
				getBaseActivity().startActivitySpeeddialSelect(dialKey);
			else
				CustomActions.actionCall(getBaseActivity(), number);
		}
		else
			handled = false;
		return handled;
	}

	/**************************************************************************
	 * DialerSearch.OnDialerListener, DialerResultDlg.OnDialerResultListener
	 **************************************************************************/

	@Override
	public void onDialerSearchClick(String number)
	{
		mEditText.setText(number);
	}

	@Override
	public void onDialerSearchResult()
	{
		// The dialog gets the current field text and reports a pick back through
		// onDialerSearchResultClick.
		DialerResultDlg dialog = DialerResultDlg.newInstance(mEditText.getText().toString());
		dialog.setOnDialerSearchResultListener(this);
		showDialog(dialog);
	}

	@Override
	public void onDialerSearchAdd()
	{
		CustomActions.actionAddContact(getBaseActivity(), mEditText.getText().toString());
	}

	@Override
	public void onDialerSearchResultClick(String number)
	{
		mEditText.setText(number);
	}

	/**************************************************************************
	 * OnActionBarListener
	 **************************************************************************/

	@Override
	public boolean onActionBarItemClick(int id, View view)
	{
		if (id == ActionBarCustom.ItemBarId.MENU)
		{
			getBaseActivity().showPopupMenu(PopupMenuView.newPopupDialer(getBaseActivity()), view, this);
			return true;
		}
		return false;
	}

	@Override
	public PopupMenuView getOptionsMenu()
	{
		// The same popup as the bar's menu item, built fresh on each call.
		return PopupMenuView.newPopupDialer(getBaseActivity());
	}
}
