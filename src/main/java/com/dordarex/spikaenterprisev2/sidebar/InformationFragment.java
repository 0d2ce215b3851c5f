package com.dordarex.spikaenterprisev2.sidebar;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseFragment;

/**
 * Information page of the sidebar: the app's name with its installed version and build.
 */
public class InformationFragment extends BaseFragment {

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_text, container, false);
        String title = getString(R.string.spika) + " " + getString(R.string.enterprise);
        ((TextView) view.findViewById(R.id.tvSidebarPageTitle)).setText(title);

        // Stays empty if the app's own package is not found, which leaves the page text blank.
        String text = "";
        try {
            // Flags 0 is enough: only versionName and versionCode are read.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            text = getString(R.string.version) + ": " + info.versionName + ", " +
                    getString(R.string.build) + ": " + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.tvSidebarPageText)).setText(text);
        return view;
    }
}
