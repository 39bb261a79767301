/*
 * Lists the ids of the accounts in the cached me document. A long press drops the row at once,
 * then loads that account's invitations in the background. Whatever that load gives, the account
 * is then removed from the document and the document is saved. Each invitation whose activation
 * code matches an installed event starts a task that removes the event and resets the UI, and the
 * listener hears of each removal.
 */
package com.prirero.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LoadEmailInvitationsTask;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.tasks.RemoveEventTask;

import java.util.ArrayList;

/**
 * The accounts stored on the device; a long press removes one, with the installed events of its
 * invitations.
 */
public class AccountsFragment extends CoreFragment {

    /**
     * Told once per event removed through this screen, after that event's removal task succeeds.
     */
    public interface AccountFragmentListener {
        void onEventRemoved(PrireRoEvent removedEvent);
    }

    private AccountFragmentListener accountFragmentListener;

    public void setAccountFragmentListener(AccountFragmentListener accountFragmentListener) {
        this.accountFragmentListener = accountFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with a white background; no layout file is inflated.
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        // Copies the key set into a new list, so removing a row changes only the adapter; the
        // document's map changes later, in removeAccount.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<>(meDoc.getAccounts().keySet()));
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // The id is read before the row is removed, because the position points at it only
            // until then.
            String accountId = adapter.getItem(position);
            adapter.remove(accountId);
            // The map is still unchanged, so the lookup finds the account; returning true consumes
            // the long press.
            removeAccount(meDoc.getAccounts().get(accountId));
            return true;
        });
        return listView;
    }

    /**
     * The account's invitations tell which installed events are its own; the account goes even
     * when they cannot be loaded.
     */
    private void removeAccount(MeDoc.AccountType account) {
        // Third-party client accounts load invitations from their own endpoint with their
        // credentials; every other account type uses the email invitation load with id and token.
        if (account.getType() == MeDoc.AccountType.Type.ThirdPartyClient) {
            new LoadInvitationsFromThirdPartyLoginTask(account.endpoint, account.credentials) {
                @Override protected void success(InvitationResponse invitations) {
                    removeAccount(account, invitations);
                }

                // failed gets the HTTP status of a rejected load, and onError gets a thrown
                // exception; both end in the same removal without invitations.
                @Override protected void failed(int httpCode) {
                    removeAccount(account, null);
                }

                @Override protected void onError(Throwable error) {
                    removeAccount(account, null);
                }
            }.execute();
        } else {
            new LoadEmailInvitationsTask(account.id, account.token) {
                @Override protected void onSuccess(InvitationResponse invitations) {
                    removeAccount(account, invitations);
                }

                @Override protected void onError(Throwable error) {
                    removeAccount(account, null);
                }
            }.execute();
        }
    }

    /**
     * Re-reads the cached document instead of using the one the list was built from, and starts
     * saving it before any event removal begins.
     */
    private void removeAccount(MeDoc.AccountType account, InvitationResponse invitations) {
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        meDoc.getAccounts().remove(account.id);
        meDoc.saveAsync();
        // Without an invitation list the account is removed but its events stay installed.
        if (invitations == null || invitations.invitations == null) {
            return;
        }
        for (Invitation invitation : invitations.invitations) {
            // Events are matched by activation code; invitations whose event is not installed are
            // skipped.
            PrireRoEvent event = meDoc.getEvent(invitation.actcode);
            if (event != null) {
                new RemoveEventTask.RemoveEventAndResetUiTask() {
                    @Override protected void onSuccess(Boolean wasActive) {
                        // Calling super first keeps the task's own UI reset; the listener is
                        // checked because setAccountFragmentListener may never have been called.
                        super.onSuccess(wasActive);
                        if (accountFragmentListener != null) {
                            accountFragmentListener.onEventRemoved(event);
                        }
                    }
                }.safelyExecute(event);
            }
        }
    }
}
