/*
 * Builds the drawer's list from five section title strings and, on a tap, closes the drawer and
 * passes the row's position to the host activity through NavigationDrawerCallbacks. The host is
 * captured in onAttach and dropped in onDetach, and the DrawerLayout is looked up in
 * onActivityCreated, so clicks and isDrawerOpen rely on that lifecycle order. Each time the drawer
 * finishes opening or closing, the activity's options menu is invalidated so the host can rebuild
 * it for the new state.
 */
package com.welmeno.vsluh;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The sections drawer of RootActivity: lists the sections and hands the picked one to the activity.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Non-null only between onAttach and onDetach.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root is the ListView itself, so it is returned as the fragment's view and
        // tests can cast getView() to ListView.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The index in this array is what reaches onNavigationDrawerItemSelected, so reordering
        // the strings changes which section each position means.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.title_section1),
                getString(R.string.title_section2),
                getString(R.string.title_section3),
                getString(R.string.title_section4),
                getString(R.string.title_section5),
        }));
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the activity's views, not this fragment's, so the drawer layout must
        // already be in the activity's content when onActivityCreated runs.
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The activity shows its own menu only while the drawer is closed
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here at attach time; the rethrow only adds the
            // activity's name to the message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer starts closing before the host is notified, so the host switches section
        // while the drawer slides shut; the listener invalidates the menu once it has closed.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        // False before onActivityCreated, while no DrawerLayout has been found yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
