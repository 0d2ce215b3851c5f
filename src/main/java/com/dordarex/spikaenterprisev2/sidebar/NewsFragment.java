package com.dordarex.spikaenterprisev2.sidebar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseFragment;

/**
 * News page of the sidebar. The server offers no news feed, so the page only shows its text.
 */
public class NewsFragment extends BaseFragment {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as InformationFragment; only the two texts differ.
        View view = inflater.inflate(R.layout.fragment_sidebar_text, container, false);
        ((TextView) view.findViewById(R.id.tvSidebarPageTitle)).setText(R.string.news);
        ((TextView) view.findViewById(R.id.tvSidebarPageText)).setText(R.string.no_news);
        return view;
    }
}
