// Stand-in for the support library's Fragment (shrunk name m), living in a framework android.app.Fragment (m.Host) that forwards its lifecycle, menu and results.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class m {
    final Host host = new Host(this);

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Bundle savedInstanceState) {
    }

    public void q() {
    }

    public void r() {
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    public Context h() {
        return host.getContext();
    }

    public Activity i() {
        return host.getActivity();
    }

    public View p() {
        return host.getView();
    }

    public void d(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void a(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    public void g(Bundle args) {
        host.setArguments(args);
    }

    public Bundle g() {
        return host.getArguments();
    }

    /** The framework fragment the activity's FragmentManager holds for one m. */
    public static class Host extends android.app.Fragment {
        private final m fragment;

        public Host(m fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.a(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.a(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.q();
        }

        @Override
        public void onPause() {
            fragment.r();
            super.onPause();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.a(requestCode, resultCode, data);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            fragment.a(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return fragment.a(item);
        }
    }
}
