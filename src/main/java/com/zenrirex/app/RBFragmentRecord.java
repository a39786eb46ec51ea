/*
 * Captures enough of an RBFragment to bring it back later: its class name, its arguments, the
 * state its FragmentManager saved, its parent record, and a weak link to the live instance.
 * obtainFragment returns the live instance while it is still reachable. Otherwise it builds a new
 * instance by reflection from the class name and restores the arguments and saved state onto it.
 * Each fragment the record holds or creates is pointed back to the record. Only the class name,
 * saved state and arguments go through a Parcel, in that order.
 */
package com.zenrirex.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ClassLoaderFixer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

class RBFragmentRecord implements Parcelable {

  /**
   * Weak, so the record does not keep a discarded fragment alive; once the fragment is cleared,
   * obtainFragment rebuilds one from the stored data.
   */
  private WeakReference<RBFragment> fragmentRef;
  private String fragmentClassName;
  private Bundle arguments;
  private Fragment.SavedState savedState;
  /**
   * Copied from the fragment when the record is built; a record read from a Parcel has none.
   */
  private RBFragmentRecord parentRecord;

  /**
   * The state is saved through the given manager, so the fragment must belong to that manager at
   * this point.
   */
  RBFragmentRecord(RBFragment fragment, FragmentManager fragmentManager) {
    if (fragment == null)
      throw new IllegalArgumentException();

    fragmentClassName = fragment.getClass().getName();
    arguments = fragment.getArguments();
    savedState = fragmentManager.saveFragmentInstanceState(fragment);
    parentRecord = fragment.parentRecord;

    setFragment(fragment);
  }

  WeakReference<RBFragment> getFragmentRef() {
    return fragmentRef;
  }

  String getFragmentClassName() {
    return fragmentClassName;
  }

  Bundle getArguments() {
    return arguments;
  }

  Fragment.SavedState getSavedState() {
    return savedState;
  }

  RBFragment obtainFragment() {
    RBFragment fragment = null;

    if (getFragmentRef() != null)
      fragment = getFragmentRef().get();
    if (fragment == null && getFragmentClassName() != null) {
      try {
        // The class needs a public no-argument constructor; any of the three caught reflection
        // failures is printed and leaves fragment null, so the caller gets null.
        fragment = (RBFragment) Class.forName(getFragmentClassName()).newInstance();
        if (fragment != null && getArguments() != null) {
          fragment.setArguments(getArguments());
        }
        if (fragment != null && getSavedState() != null) {
          fragment.setInitialSavedState(getSavedState());
          ClassLoaderFixer.fixClassLoader(fragment);
        }
        setFragment(fragment);
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }

    // Only fills in a missing parent, so a parent already set on the fragment is kept.
    if (fragment != null && parentRecord != null && fragment.parentRecord == null)
      fragment.setParentRecord(parentRecord);

    return fragment;
  }

  private void setFragment(RBFragment fragment) {
    fragmentRef = new WeakReference<RBFragment>(fragment);
    if (fragment != null)
      fragment.setFragmentRecord(this);
  }

  void attachFragment() {
    RBFragment fragment = obtainFragment();
    if (fragment != null)
      fragment.attachRecord(this);
  }

  /**
   * Parcelable interface implementation
   */

  public static final Parcelable.Creator<RBFragmentRecord> CREATOR = new RecordCreator();

  public RBFragmentRecord(Parcel in) {
    fragmentClassName = in.readString();
    savedState = in.readParcelable(Fragment.SavedState.class.getClassLoader());
    arguments = in.readParcelable(Bundle.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must match the Parcel constructor: class name, saved state, then arguments.
    out.writeString(fragmentClassName);
    out.writeParcelable(savedState, flags);
    out.writeParcelable(arguments, flags);
  }

}
