/*
 * Wires AjcxAjxqFrag into the fragment lifecycle. onCreate fills ajCache before the parent's
 * onCreate runs, onCreateView keeps the root view in contentView_, and onViewCreated binds the two
 * header texts and three row containers, runs the cache bean's hook and then calls the parent's
 * init. Every lookup searches under contentView_, so this subclass, not the parent, has to be the
 * instance placed in the fragment manager.
 */
package com.zennotec.susong51.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.susong51.mobile.R;
import com.zennotec.susong51.mobile.cache.AjCache_;

/**
 * Subclass of AjcxAjxqFrag that injects ajCache and binds the detail views. Views are found only
 * inside contentView_, which is set in onCreateView here.
 */
public final class AjcxAjxqFrag_
    extends AjcxAjxqFrag
{

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs first, so ajCache is already set when any code in the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        ajCache = AjCache_.getInstance_(getActivity());
    }

    /**
     * Runs from onViewCreated. Every container is bound before init adds the rows to it.
     */
    private void afterSetContentView_() {
        ah = ((TextView) findViewById(R.id.ah));
        ajmc = ((TextView) findViewById(R.id.ajmc));
        ajxqLayout = ((LinearLayout) findViewById(R.id.ajxqLayout));
        dsrListLayout = ((LinearLayout) findViewById(R.id.dsrListLayout));
        spzzListLayout = ((LinearLayout) findViewById(R.id.spzzListLayout));
        ((AjCache_) ajCache).afterSetContentView_();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise ajcx_ajxq_main is inflated without
        // attaching it, because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ajcx_ajxq_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null before onCreateView has stored a view, so a field bound too early is left null
     * rather than throwing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
