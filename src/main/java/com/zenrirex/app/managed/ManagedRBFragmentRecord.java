/*
 * Snapshot of one fragment screen that can rebuild it. It holds the class name, arguments and
 * saved instance state, plus a weak link to the live fragment and the record before it.
 * getFragment() returns the live instance while it exists; otherwise it creates one from the
 * snapshot and binds to it. Binding puts the record in the fragment's record list, and detach()
 * takes it out. Through a Parcel only the class name, saved state and arguments are carried.
 */
package com.zenrirex.app.managed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

public class ManagedRBFragmentRecord implements Parcelable
{
    private String fragmentClassName;
    private WeakReference<ManagedFragment> fragmentRef;
    private Bundle arguments;
    private Fragment.SavedState savedState;

    private ManagedRBFragmentRecord previousRecord;

    /**
     * Saved state is taken from the manager holding the fragment. The fragment's current back
     * record becomes previousRecord, so the chain grows by one.
     */
    public ManagedRBFragmentRecord(ManagedFragment fragment, FragmentManager fragmentManager)
    {
        if(fragment ==null)
            throw new IllegalArgumentException();

        fragmentClassName = fragment.getClass().getName();
        arguments = fragment.getArguments();
        savedState = fragmentManager.saveFragmentInstanceState(fragment);

        previousRecord = fragment.backRecord;
        bindFragment(fragment);
    }


    private void bindFragment(ManagedFragment fragment)
    {
        fragmentRef = new WeakReference<>(fragment);
        if(fragment!=null)
            fragment.pushRecord(this);
    }

    void detach()
    {
        ManagedFragment managedFragment = getFragment();
        if(managedFragment!=null)
            managedFragment.removeRecord(this);
    }

    /**
     * If previousRecord is set and the fragment has no back record yet, it is placed there again,
     * so repeated back steps walk every earlier screen. newInstance needs a public no-argument
     * constructor; reflection errors are printed and leave the result null.
     */
    ManagedFragment getFragment()
    {
        ManagedFragment f = null;
        if(getFragmentRef()!=null)
            f = getFragmentRef().get();

        if(f==null && getFragmentClassName()!=null)
        {
            try
            {
                f = (ManagedFragment) Class.forName(getFragmentClassName()).newInstance();
                if(getArguments()!=null)
                    f.setArguments(getArguments());
                if(savedState!=null)
                    f.setInitialSavedState(savedState);
                bindFragment(f);
            } catch (java.lang.InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        if(f!=null)
        {
            if(previousRecord != null && f.backRecord == null)
            {
                f.setBackRecord(previousRecord);
            }
        }
        return f;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(fragmentClassName);
        // The order must match the Parcel constructor, which reads the same three values in turn.
        dest.writeParcelable(savedState, flags);
        dest.writeParcelable(arguments, flags);
    }

    public ManagedRBFragmentRecord(Parcel p)
    {
        fragmentClassName = p.readString();
        savedState = p.readParcelable(Fragment.SavedState.class.getClassLoader());
        arguments = p.readParcelable(Bundle.class.getClassLoader());
    }

    public static final Parcelable.Creator<ManagedRBFragmentRecord> CREATOR
            = new Parcelable.Creator<ManagedRBFragmentRecord>()
    {
        public ManagedRBFragmentRecord createFromParcel(Parcel p)
        {
            return new ManagedRBFragmentRecord(p);
        }

        public ManagedRBFragmentRecord[] newArray(int size)
        {
            return new ManagedRBFragmentRecord[size];
        }
    };

    private WeakReference<ManagedFragment> getFragmentRef()
    {
        return fragmentRef;
    }

    String getFragmentClassName()
    {
        return fragmentClassName;
    }

    Bundle getArguments()
    {
        return arguments;
    }
}
