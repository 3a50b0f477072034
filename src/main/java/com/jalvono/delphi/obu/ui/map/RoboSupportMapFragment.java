/*
 * Map fragment that injects RoboGuice members and passes dialog and toast requests on to its host
 * activity. Members without views are injected in onCreate and view members in onViewCreated.
 * onAttach accepts only a host that is both an ActionBarActivity and a DialogMessageInterface and
 * throws IllegalStateException otherwise. onDetach drops both references. Each
 * DialogMessageInterface method only forwards to the host, so those calls work only between attach
 * and detach, and the menu hooks do nothing by default.
 */
package com.jalvono.delphi.obu.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalvono.delphi.obu.ui.DialogMessageInterface;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class RoboSupportMapFragment extends SupportMapFragment
        implements DialogMessageInterface
{

    /**
     * Both fields are set in onAttach and cleared in onDetach.
     */
    private ActionBarActivity mActivity;
    private DialogMessageInterface dialogMessageInterface;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final RoboInjector injector = RoboGuice.getInjector(getActivity());
        // Injecting here makes subclasses' injected fields usable right after they call
        // super.onCreate.
        injector.injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final RoboInjector injector = RoboGuice.getInjector(getActivity());
        // View members can only be resolved once the view exists, which is why they are injected
        // here and not in onCreate.
        injector.injectViewMembers(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Both checks run before super.onAttach, so a wrong host throws before the fragment is
        // attached.
        if (activity instanceof ActionBarActivity)
        {
            mActivity = (ActionBarActivity) activity;
        }
        else
        {
            throw new IllegalStateException(RoboSupportMapFragment.class.getSimpleName() + " must be attached to a SherlockActionBarActivity.");
        }

        if (activity instanceof DialogMessageInterface)
        {
            dialogMessageInterface = (DialogMessageInterface)activity;
        }
        else
        {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a DialogMessageInterface.");
        }

        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        // Cleared so the fragment does not hold the activity after detaching. The forwarding
        // methods below then throw NullPointerException if called.
        mActivity = null;
        dialogMessageInterface = null;

        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // override in subclasses
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // override in subclasses
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // override in subclasses. Returning false by default because we didn't process anything
        return false;
    }

    // implementation of DialogMessageInterface
    @Override
    public void showDialog(DialogFragment dialog, final String tag) {
        // Pure delegation to the host activity set in onAttach.
        dialogMessageInterface.showDialog(dialog, tag);
    }

    @Override
    public void showToast(int msgResId, int duration) {
        dialogMessageInterface.showToast(msgResId, duration);
    }

    @Override
    public void showToast(String msg, int duration) {
        dialogMessageInterface.showToast(msg, duration);
    }

    @Override
    public void showNoConnectivityToast() {
        dialogMessageInterface.showNoConnectivityToast();
    }

    @Override
    public void showNonCancellableProgressDialog(boolean show, int titleResId, int msgResId) {
        dialogMessageInterface.showNonCancellableProgressDialog(show, titleResId, msgResId);
    }

    @Override
    public void showNonCancellableProgressDialog(boolean show, String title, String message) {
        dialogMessageInterface.showNonCancellableProgressDialog(show, title, message);
    }
}
