/*
 * Lets the user build an SMS record (direction, date and time, number or contact, and body) and
 * write it into the device's SMS store through SMSManager, then add a matching entry through
 * CallLogManager.insertSmsLog. The form state lives in the m-prefixed fields. The init methods
 * wire the controls in onCreate, and the update methods redraw the controls from those fields. The
 * insert action runs doInsert, which validates the input. Before KitKat it inserts directly; from
 * KitKat it first asks to become the default SMS app and carries on in onActivityResult. After a
 * KitKat-or-later insert the default SMS app is restored, and the RQS_DEFAULTSMS_RESTORE result
 * writes the log entry and closes the screen.
 */
package com.elvefen.calllog.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvefen.calllog.R;
import com.elvefen.calllog.controls.ActionBarCustom;
import com.elvefen.calllog.controls.EditControl;
import com.elvefen.calllog.controls.RadioControl;
import com.elvefen.calllog.data.ContactInfo;
import com.elvefen.calllog.defaultsms.SMSDefaultActions;
import com.elvefen.calllog.manager.CallLogManager;
import com.elvefen.calllog.manager.ContactManager;
import com.elvefen.calllog.manager.SMSManager;
import com.elvefen.calllog.util.DateTimeUtil;
import com.elvefen.calllog.util.ExceptionHandling;
import com.elvefen.calllog.util.GUIWrapperUtil;
import com.elvefen.calllog.util.ThemeUtils;
import com.elvefen.calllog.util.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FakeSmsActivity extends BaseActivity implements ActionBarCustom.OnActionBarListener {
    /**
     * Intent extra keys a caller can use to pre-fill the form: an int contact id and a phone
     * number string. Both are read once, in initContact.
     */
    public static final String REQ_FAKESMS_CONTACT = "elvefen.FAKESMS_CONTACT";
    public static final String REQ_FAKESMS_NUMBER = "elvefen.FAKESMS_NUMBER";

    /**
     * Form state read by doInsert and insertFakeSms. The direction radios set mSmsIsIncoming, and
     * the time and date pickers set mSmsDate.
     */
    protected boolean mSmsIsIncoming = true;
    protected Calendar mSmsDate = GregorianCalendar.getInstance();
    /**
     * Stays NO_CONTACT_ID while the number is typed by hand. Any other value means mContactName
     * and mNumber came from a chosen contact, and updateContact then locks the number field.
     */
    protected int mContactId = ContactInfo.NO_CONTACT_ID;
    protected String mContactName = "";
    protected String mNumber = "";
    /**
     * Filled from the body field, trimmed, only inside doInsert just before inserting.
     */
    protected String mBody = "";

    /**
     * Id of the insert item; onActionBarItemClick matches clicks against it.
     */
    private static final class ActionBarItems {
        public static final int INSERT = 21;
    }

    protected EditControl mEditContact = null;
    protected EditControl mEditBody = null;


    /**
     * Order matters: initContact finds mEditContact before its own updateContact call writes to
     * it, and mEditBody must be found before doInsert reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fakesms);

        ActionBarCustom actionBar = (ActionBarCustom)findViewById(R.id.actionBar);
        actionBar.addRightItem(ActionBarItems.INSERT, R.drawable.ic_done, R.string.title_insert);
        actionBar.setOnActionBarListener(this);

        initDirection();
        initDate();
        initContact(getIntent());
        mEditBody = (EditControl)findViewById(R.id.fakeSmsBody);

        // From KitKat on, inserting requires this app to be the default SMS app, so an info text
        // naming the app is shown; older versions hide it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            findViewById(R.id.fakeSmsDefaultInfo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.fakeSmsDefaultInfo)).setText(String.format(getString(R.string.fakesms_default_info), getString(R.string.app_name)));
        }
        else {
            findViewById(R.id.fakeSmsDefaultInfo).setVisibility(View.GONE);
        }
    }

    /**
     * The base class gets the click first, and the insert item is checked only if the base class
     * did not handle it; any other id returns false. doInsert returns true only after a successful
     * pre-KitKat insert, so on KitKat and later this never finishes the activity.
     */
    @Override
    public boolean onActionBarItemClick(final int itemBarId, final View view) {
        boolean handled = true;
        if(!super.onActionBarItemClick(itemBarId, view)) {
            switch (itemBarId) {
                case ActionBarItems.INSERT:
                    if(doInsert())
                        finish();
                    break;
                default:
                    handled = false;
            }
        }
        return handled;
    }

    /**
     * Wires the two radios as an exclusive pair inside the container: each click unchecks the
     * others and sets mSmsIsIncoming. Icons come from the theme's call direction drawables, index
     * 0 for incoming and 1 for outgoing.
     */
    protected void initDirection() {
        final ViewGroup container = (ViewGroup)findViewById(R.id.fakeSmsContainer);
        final RadioControl  radioControlInc = (RadioControl)findViewById(R.id.fakeSmsDirectionIncoming);
        radioControlInc.setImageDrawable(ThemeUtils.instance().getCallDirection(this, 0));
        radioControlInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioControlInc.uncheckOthers(container);
                mSmsIsIncoming = true;
            }
        });

        final RadioControl  radioControlOut = (RadioControl)findViewById(R.id.fakeSmsDirectionOutgoing);
        radioControlOut.setImageDrawable(ThemeUtils.instance().getCallDirection(this, 1));
        radioControlOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioControlOut.uncheckOthers(container);
                mSmsIsIncoming = false;
            }
        });

        // reset
        radioControlInc.performClick();
    }

    /**
     * Starts the date at the current time. The time and date labels open a 24-hour time picker and
     * a date picker, each seeded from mSmsDate. A pick changes only its own fields before the
     * labels are redrawn, so seconds and milliseconds from the starting time are kept.
     */
    protected void initDate() {
        mSmsDate.setTimeInMillis(System.currentTimeMillis());
        updateDate();

        findViewById(R.id.fakeSmsTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timeDlg = new TimePickerDialog(FakeSmsActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                mSmsDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                mSmsDate.set(Calendar.MINUTE, minute);
                                updateDate();
                            }
                        },
                        mSmsDate.get(Calendar.HOUR_OF_DAY),
                        mSmsDate.get(Calendar.MINUTE),
                        true);
                timeDlg.show();
            }
        });

        findViewById(R.id.fakeSmsDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dateDlg = new DatePickerDialog(FakeSmsActivity.this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mSmsDate.set(Calendar.YEAR, year);
                            // The picker's monthOfYear is zero-based like Calendar.MONTH, so it is
                            // stored as given; March arrives as 2.
                            mSmsDate.set(Calendar.MONTH, monthOfYear);
                            mSmsDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            updateDate();
                        }
                    },
                    mSmsDate.get(Calendar.YEAR),
                    mSmsDate.get(Calendar.MONTH),
                    mSmsDate.get(Calendar.DAY_OF_MONTH));

                dateDlg.show();
            }
        });
    }

    /**
     * Both labels are drawn from the same mSmsDate millis, so this must run after every change to
     * mSmsDate.
     */
    protected void updateDate() {
        ((TextView)findViewById(R.id.fakeSmsTime)).setText(
                DateTimeUtil.getTimeFormat(mSmsDate.getTimeInMillis()));

        ((TextView)findViewById(R.id.fakeSmsDate)).setText(
                DateTimeUtil.getDateFormat(mSmsDate.getTimeInMillis(), false));
    }

    /**
     * Pre-fills the form from the starting intent. A non-empty number extra replaces mNumber. A
     * contact id extra is used only if ContactManager finds that contact, in which case the name
     * and id are stored; otherwise mContactId stays NO_CONTACT_ID. A missing contact extra reads
     * as 0.
     */
    protected void initContact(Intent intent) {
        mEditContact = (EditControl)findViewById(R.id.fakeSmsNumber);

        if(intent != null) {
            String number = intent.getStringExtra(REQ_FAKESMS_NUMBER);
            if(!TextUtils.isEmpty(number))
                mNumber = number;

            int contactId = intent.getIntExtra(REQ_FAKESMS_CONTACT, 0);
            if(contactId != ContactInfo.NO_CONTACT_ID) {
                ContactInfo contactInfo = ContactManager.instance().findContactInfo(contactId);
                if(contactInfo != null) {
                    mContactName = contactInfo.mContactName;
                    mContactId = contactId;
                }
            }
        }

        ThemeUtils.instance().setPressedBackgroundTrans(
                findViewById(R.id.fakeSmsNumberRemove), R.attr.color_mainfade, 0, true);
        // Remove clears the whole selection, which also unlocks the number field for typing.
        findViewById(R.id.fakeSmsNumberRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContactId = ContactInfo.NO_CONTACT_ID;
                mContactName = "";
                mNumber = "";
                updateContact();
            }
        });

        ThemeUtils.instance().setPressedBackgroundTrans(
                findViewById(R.id.fakeSmsNumberAdd), R.attr.color_mainfade, 0, true);
        findViewById(R.id.fakeSmsNumberAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FakeSmsActivity.this, ContactSelectActivity.class);
                // Asks the picker to return a phone number; the answer comes back under
                // RQS_SELECT_CONTACT in onActivityResult.
                intent.putExtra(ContactSelectActivity.REQ_RESPONSE_PHONE, true);
                startActivityForResult(intent, RQS_SELECT_CONTACT);
            }
        });


        // Draws the field once from the state gathered above.
        updateContact();
    }
    /**
     * A chosen contact is shown as "name <number>", and the field is disabled with no input type,
     * so doInsert keeps mNumber instead of reading the text. Without a contact, the bare number is
     * shown and can be edited as a phone field.
     */
    protected void updateContact() {
        if(mContactId != ContactInfo.NO_CONTACT_ID) {
            mEditContact.setText(String.format("%s <%s>", mContactName, mNumber));
            mEditContact.setEnabled(false);
            mEditContact.setInputType(InputType.TYPE_NULL);
        }
        else {
            mEditContact.setText(mNumber);
            mEditContact.setEnabled(true);
            mEditContact.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RQS_SELECT_CONTACT:
                // A picked contact replaces the id, name and number together. A cancel, missing
                // data or a returned id equal to NO_CONTACT_ID leaves the form unchanged.
                if(resultCode == RESULT_OK && data != null) {
                    int contactId = data.getIntExtra(ContactSelectActivity.RES_CONTACT_ID, 0);
                    if (contactId != ContactInfo.NO_CONTACT_ID) {
                        mContactId = contactId;
                        mContactName = data.getStringExtra(ContactSelectActivity.RES_CONTACT_NAME);
                        mNumber = data.getStringExtra(ContactSelectActivity.RES_PHONE_NUMBER);
                        updateContact();
                    }
                }
                break;

            // If this app is now the default SMS app, the insert runs with the values doInsert
            // already validated. Otherwise a toast joins the default-SMS message and the insert
            // failure message.
            case RQS_DEFAULTSMS_SET:
                if(SMSDefaultActions.isDefaultSms(this)) {
                    //insert sms
                    insertFakeSms();
                }
                else {
                    String errorMessage = String.format(getString(R.string.errmessage_failed_defaultsms), getString(R.string.app_name));
                    errorMessage += GUIWrapperUtil.newLine() + getString(R.string.errmessage_failedinsertfakesms);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
                break;

            // Handled whatever the result code. The log entry is written only here for KitKat and
            // later, because insertFakeSms skips it on those versions; then the screen closes.
            case RQS_DEFAULTSMS_RESTORE:
                CallLogManager.instance().insertSmsLog(mNumber, mContactId, mSmsDate.getTimeInMillis(), mSmsIsIncoming);
                finish();
                break;
        }
    }

    /**
     * For a typed number, the field text is first copied into mNumber. An empty number, or a body
     * that is empty after trimming, shows a toast, focuses that field with the keyboard and
     * returns false. Returns true only when a pre-KitKat insert succeeds. On KitKat and later it
     * returns false both after inserting and after asking for the default role. Any exception goes
     * to ExceptionHandling and also yields false.
     */
    protected boolean doInsert() {
        boolean result = false;
        try {
           if(mContactId == ContactInfo.NO_CONTACT_ID)
                mNumber = mEditContact.getTextString();

            if(TextUtils.isEmpty(mNumber)) {
                Toast.makeText(this, R.string.errmessage_invalidphonenumber, Toast.LENGTH_LONG).show();
                mEditContact.requestFocus();
                Utils.showSoftKeyboard(mEditContact);
                return false;
            }

            mBody = mEditBody.getTextString().trim();
            if(TextUtils.isEmpty(mBody)) {
                Toast.makeText(this, R.string.errmessage_invalidsmsbody, Toast.LENGTH_LONG).show();
                mEditBody.requestFocus();
                Utils.showSoftKeyboard(mEditBody);
                return false;
            }

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if(!insertFakeSms()) {
                    Toast.makeText(this, R.string.errmessage_failedinsertfakesms, Toast.LENGTH_LONG).show();
                    return false;
                }
                result = true;
            }
            else {
                // KitKat and later have to be default sms
                if (SMSDefaultActions.isDefaultSms(this)) {
                    //can insert
                    insertFakeSms();
                } else {
                    // Saves the current default app so it can be restored after the insert;
                    // onActivityResult handles RQS_DEFAULTSMS_SET by inserting if the role was
                    // granted.
                    SMSDefaultActions.saveDefaultSmsApp(this);
                    SMSDefaultActions.setDefaultSms(this);
                    return false;
                }
            }

        } catch (Exception ex) {
            ExceptionHandling.handleException(ex);
        }

        return result;
    }
    /**
     * Writes the message through SMSManager from the current fields; on failure it shows a toast
     * and returns false. On success before KitKat, the log entry is added here. From KitKat, the
     * default SMS app is restored and the log entry waits for the RQS_DEFAULTSMS_RESTORE result.
     */
    protected boolean insertFakeSms() {
        boolean result = true;
        if(!SMSManager.insertFakeSMS(mNumber, mSmsDate.getTimeInMillis(), mSmsIsIncoming, mBody, mContactId)){
            Toast.makeText(this, R.string.errmessage_failedinsertfakesms, Toast.LENGTH_LONG).show();
            result = false;
        }
        else {
            //restore default
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SMSDefaultActions.restoreDefaultSms(this);
            }
            else {
                //direct insert
                CallLogManager.instance().insertSmsLog(mNumber, mContactId, mSmsDate.getTimeInMillis(), mSmsIsIncoming);
            }
        }

        return result;
    }
}
