/*
 * Edits the auto-delete settings: a master switch, two checkboxes and three rule fragments for
 * contacts, numbers and groups, each attached to the matching rule from RuleEngine. An incoming
 * intent can add a new contact or number row when the screen opens. Saving writes every control
 * back to RuleEngine and ModulesUtil and clears the fragments' dirty flags. Back and home first
 * compare the screen with the stored settings. If anything differs, they show a yes/no/cancel
 * dialog instead of leaving.
 */
package com.elvefen.calllog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.elvefen.calllog.R;
import com.elvefen.calllog.autodelete.BaseRule;
import com.elvefen.calllog.autodelete.ContactRule;
import com.elvefen.calllog.autodelete.ContactsRuleFragment;
import com.elvefen.calllog.autodelete.GroupRule;
import com.elvefen.calllog.autodelete.GroupRuleFragment;
import com.elvefen.calllog.autodelete.NumberRule;
import com.elvefen.calllog.autodelete.NumberRuleFragment;
import com.elvefen.calllog.autodelete.RuleEngine;
import com.elvefen.calllog.controls.ActionBarCustom;
import com.elvefen.calllog.controls.CheckBoxButton;
import com.elvefen.calllog.dialog.DialogBase;
import com.elvefen.calllog.util.ModulesUtil;
import com.elvefen.calllog.util.ThemeUtils;

import java.util.ArrayList;

public class AutoDeleteActivity extends BaseActivity implements ActionBarCustom.OnActionBarListener
{
    /**
     * These are intent extra keys a caller uses to open this screen with an int contact id or a
     * phone number string to add as a new rule. When both are present, the contact extra wins.
     */
    public static final String REQ_AUTODELETE_CONTACT    = "elvefen.AUTODELETE_CONTACT";
    public static final String REQ_AUTODELETE_NUMBER     = "elvefen.AUTODELETE_NUMBER";
    
    /**
     * These views and fragments stay null until onCreate looks them up, which is why
     * canPerformBack and doSave check the fragments for null first.
     */
    protected Switch          mCheckRulesEnabled        = null;
    protected CheckBoxButton  mCheckHideFrequentlyContacts = null;
    protected CheckBoxButton  mCheckKeepAutoDelete      = null;
    
    protected ContactsRuleFragment mfrRuleContact       = null;
    protected NumberRuleFragment   mfrRuleNumber        = null;
    protected GroupRuleFragment    mfrRuleGroup         = null;
    
    private static final class ActionBarItems
    {
        /**
         * This must differ from the id 1 that onActionBarItemClick treats as the home item.
         */
        public static final int SAVE = 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_autodelete);

        ActionBarCustom actionBar = (ActionBarCustom) findViewById(R.id.actionBar);
        actionBar.addRightItem(ActionBarItems.SAVE, R.drawable.ic_done, R.string.title_save);
        actionBar.setOnActionBarListener(this);
        
        // Enable/Disable rules
        mCheckRulesEnabled = (Switch) findViewById(R.id.enableRuleEngineCheck);
        boolean isRuleEnabled = RuleEngine.instance().isRuleProcessingEnabled();
        // The switch starts from the stored value. Its listener only restyles it, and the new
        // value reaches RuleEngine only through doSave.
        mCheckRulesEnabled.setChecked(isRuleEnabled);
        mCheckRulesEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateEnableRuleLayout(isChecked);
            }
        });
        
        // Needed because setChecked ran before the listener was registered, so the listener never
        // styled the initial state.
        updateEnableRuleLayout(isRuleEnabled);
        
        // Hide frequently used 
        mCheckHideFrequentlyContacts = (CheckBoxButton) findViewById(R.id.checkHideFrequentlyContacts);
        mCheckHideFrequentlyContacts.setChecked(ModulesUtil.instance().getHideFrequentlyContacts());
        
        // Keep auto-deleted logs
        mCheckKeepAutoDelete = (CheckBoxButton) findViewById(R.id.checkKeepAutoDelete);
        mCheckKeepAutoDelete.setChecked(RuleEngine.instance().isKeepAutoDeleteLogs());
    
        ContactRule contactRule = null;
        GroupRule groupRule = null;
        NumberRule numberRule = null;
        
        // For each rule type, the last matching instance in the list is kept. A type with no rule
        // stays null and is passed to attach as null.
        ArrayList<BaseRule> rules = RuleEngine.instance().getRules();
        
        for(BaseRule baseRule : rules)
        {
            if (baseRule instanceof ContactRule)
            {
                contactRule = (ContactRule)baseRule;
            }
            if (baseRule instanceof GroupRule)
            {
                groupRule = (GroupRule)baseRule;
            }
            if (baseRule instanceof NumberRule)
            {
                numberRule = (NumberRule)baseRule;
            }
            
        }
        
        // The layout must declare all three fragments with these ids; otherwise findFragmentById
        // returns null and attach throws.
        mfrRuleContact = (ContactsRuleFragment)getFragmentManager().findFragmentById(R.id.contacts_rule_fragment);
        mfrRuleContact.attach(contactRule);
        
        mfrRuleNumber = (NumberRuleFragment)getFragmentManager().findFragmentById(R.id.numbers_rule_fragment);
        mfrRuleNumber.attach(numberRule);
        
        mfrRuleGroup = (GroupRuleFragment)getFragmentManager().findFragmentById(R.id.groups_rule_fragment);
        mfrRuleGroup.attach(groupRule);
        
        // Add additional rules if required
        Intent intent = this.getIntent();
        if (intent != null)
        {
            // A contact id of 0 is read as no contact extra. For example, extras holding contact
            // 42 and a number add only the contact row, and the number is ignored.
            int contactId = intent.getIntExtra(REQ_AUTODELETE_CONTACT, 0);
            if (contactId != 0)
            {
                mfrRuleContact.newView(contactId);
            }
            else
            {
                String number = intent.getStringExtra(REQ_AUTODELETE_NUMBER);
                if (TextUtils.isEmpty(number) == false)
                {
                    // The post-increment gives the new row the current idViewStart and advances
                    // the counter, so a later new row gets a different id. If the counter is 5,
                    // this row gets id 5 and the counter becomes 6.
                    mfrRuleNumber.newView(mfrRuleNumber.idViewStart++, number);
                }
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back leaves only when nothing is unsaved. Otherwise the dialog opened by canPerformBack
        // decides whether the screen closes.
        if (canPerformBack())
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onActionBarItemClick(int itemBarId, View view) 
    {
        boolean handled = true;
        switch (itemBarId)
        {
            // Home item
            case 1 :
                if (canPerformBack())
                {
                    this.finish();
                }
                break;
            case ActionBarItems.SAVE :
                // Save skips the dirty check: it always stores the current state and closes the
                // screen.
                doSave();
                finish();
                break;
            
            default :
                handled = false;
                break;
        }
        return handled;
    }
    
    /**
     * Returns true, meaning leave now, when the fragments are missing or nothing differs. A change
     * is detected when any fragment is dirty or when the switch or either checkbox no longer
     * matches its stored value. In that case it opens the dialog and returns false, so the caller
     * stays put and the dialog's listener closes the screen later.
     */
    protected boolean canPerformBack()
    {
        boolean canBack = true;
        if (mfrRuleContact != null && mfrRuleNumber != null && mfrRuleGroup != null)
        {
            // Validate/Check is rules are dirty
            if (   mfrRuleContact.isDirty() 
                || mfrRuleGroup.isDirty()   
                || mfrRuleNumber.isDirty() 
                || (RuleEngine.instance().isRuleProcessingEnabled() != mCheckRulesEnabled.isChecked())
                || ModulesUtil.instance().getHideFrequentlyContacts() != mCheckHideFrequentlyContacts.isChecked()
                || RuleEngine.instance().isKeepAutoDeleteLogs() != mCheckKeepAutoDelete.isChecked())
            {
                DialogBase dlg = new DialogBase();
                dlg.setContentText(R.string.dialog_save_changes);
                dlg.setPositiveText(R.string.dialog_yes);
                dlg.setNegativeText(R.string.dialog_no);
                dlg.setNeutralText(R.string.dialog_cancel);
                dlg.setOnDialogResultListener(new DialogBase.OnDialogResultListener() {
                    
                    @Override
                    public boolean onDialogResult(int result) 
                    {
                        // Positive answer
                        if (result==1)
                        {
                            doSave();
                            finish();
                        }
                        // Negative answer
                        if (result==0)
                        {
                            finish();
                        }
                        return true;
                    }
                });
                dlg.show(getFragmentManager(), "");
                canBack = false;
            }
        }
        
        return canBack;
    }
    
    private void updateEnableRuleLayout(boolean isRuleEnabled)
    {
        if (mCheckRulesEnabled != null)
        {
            mCheckRulesEnabled.setText(isRuleEnabled?R.string.rule_enabled:R.string.rule_disabled);
            // When enabled, the switch shows the enabled label on the special colour; when
            // disabled, it shows the disabled label on the missed-call colour. Both colours are
            // read from theme attributes of this activity.
            mCheckRulesEnabled.setBackgroundColor(isRuleEnabled?ThemeUtils.instance().getColorAttribute(this, R.attr.color_special):ThemeUtils.instance().getColorAttribute(this, R.attr.color_callmissed));
        }
    }
    
    protected void doSave()
    {
        // Nothing is saved unless all three fragments were found, which matches the guard in
        // canPerformBack.
        if (mfrRuleContact != null && mfrRuleNumber != null && mfrRuleGroup != null)
        {
            // Get a list of the new rules to save
            ArrayList<BaseRule> arrRules = new ArrayList<BaseRule>();
            // The list is always built in contact, number, group order from each fragment's edited
            // rule, and the whole list is handed to saveRules in one call.
            arrRules.add(mfrRuleContact.getResultedRule());
            arrRules.add(mfrRuleNumber.getResultedRule());
            arrRules.add(mfrRuleGroup.getResultedRule());
            
            RuleEngine.instance().setRuleProcessingEnabled(mCheckRulesEnabled.isChecked());
            RuleEngine.instance().setKeepAutoDeleteLogs(mCheckKeepAutoDelete.isChecked());
            RuleEngine.instance().saveRules(arrRules);

            ModulesUtil.instance().setHideFrequentlyContacts(mCheckHideFrequentlyContacts.isChecked());
            
            // Clearing the dirty flags after saving means a later canPerformBack sees no fragment
            // changes. The switch and checkboxes then also match the stored values, so no dialog
            // appears.
            mfrRuleContact.setIsDirty(false);
            mfrRuleNumber.setIsDirty(false);
            mfrRuleGroup.setIsDirty(false);
        }
    }
    
    public void onClickViewAutoDelete(View view) 
    {
        // Opens the list of auto-deleted logs without saving or checking the edits on this screen
        // first.
        Intent intent = new Intent(this, AutoDeleteListActivity.class);
        startActivity(intent);
    }
}
