package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;

/**
 * The accounts stored on the device; a long press removes one.
 */
public class AccountsFragment extends CoreFragment {

    public interface AccountFragmentListener {
        void onEventRemoved(PrireRoEvent removedEvent);
    }

    private AccountFragmentListener accountFragmentListener;

    public void setAccountFragmentListener(AccountFragmentListener accountFragmentListener) {
        this.accountFragmentListener = accountFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<>(meDoc.getAccounts().keySet()));
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            String accountId = adapter.getItem(position);
            meDoc.getAccounts().remove(accountId);
            meDoc.saveAsync();
            adapter.remove(accountId);
            return true;
        });
        return listView;
    }
}
