/*
 * Hosts the profile form: it loads the dashboard layout and adds a ProfileFragment into its
 * myMainLinearLayout container, under the fragment's TAG, only on first creation. After a
 * recreation the restored fragment is used and no new transaction is made, so mFragmentTransaction
 * stays null in that case.
 */
package com.nordeto.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nordeto.R;
import com.nordeto.fragment.ProfileFragment;
import com.nordeto.utils.MarshMallowHelper;

public class RegisterActivity extends BaseActivity {
    public  FragmentManager mFragmentManager;
    public  FragmentTransaction mFragmentTransaction;
    @SuppressWarnings("unused")
    private MarshMallowHelper  marshMallowHelper ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mFragmentManager=getSupportFragmentManager();
        // A recreated screen gets back the profile form the system restored.
        if (savedInstanceState == null) {
            mFragmentTransaction=mFragmentManager.beginTransaction();
            ProfileFragment mProfileFragment = new ProfileFragment();
            // The tag lets other code find this fragment later with
            // findFragmentByTag(ProfileFragment.TAG).
            mFragmentTransaction.add(R.id.myMainLinearLayout, mProfileFragment, ProfileFragment.TAG);
            mFragmentTransaction.commit();
        }
    }

    @Override
	protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
