// Stand-in for the support library's Fragment, under the short names the app calls.
// Hands every call on to android.app.Fragment.
package android.support.v4.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends android.app.Fragment {
    /** The child fragment manager; FullFilterFragment clears it by reflection after detach. */
    n C;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    /** onAttach(Activity) */
    public void a(Activity activity) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    /** onAttach(Context) */
    public void a(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        e(outState);
    }

    /** onSaveInstanceState */
    public void e(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        d();
    }

    /** onStart */
    public void d() {
    }

    @Override
    public void onResume() {
        super.onResume();
        t();
    }

    /** onResume */
    public void t() {
    }

    @Override
    public void onPause() {
        super.onPause();
        u();
    }

    /** onPause */
    public void u() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        f();
    }

    /** onDestroy */
    public void f() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        c();
    }

    /** onDetach */
    public void c() {
    }

    /** setHasOptionsMenu */
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getArguments */
    public final Bundle h() {
        return getArguments();
    }

    /** getActivity */
    public final j j() {
        return (j) getActivity();
    }

    /** getResources */
    public final Resources k() {
        return getResources();
    }

    /** getChildFragmentManager */
    public final n m() {
        if (C == null) {
            C = new n(getChildFragmentManager());
        }
        return C;
    }

    /** isAdded */
    public final boolean o() {
        return isAdded();
    }

    /** isVisible */
    public final boolean q() {
        return isVisible();
    }

    /** isHidden */
    public final boolean r() {
        return isHidden();
    }

    /** getView */
    public View s() {
        return getView();
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
