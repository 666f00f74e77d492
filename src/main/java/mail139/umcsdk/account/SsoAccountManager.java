/*
 * Keeps the signed-in accounts as one JSON array string under the key "accounts" in a private
 * preferences file, and reads and writes that list whole. Each change reads the list with
 * getAccounts, edits it in memory and writes it back with save, while holding the instance's lock.
 * getInstance builds a new manager on each call, and every manager uses the same preferences file.
 * The last element of the list is the current account, and loadUserData hands out the values
 * stored on one account.
 */
package mail139.umcsdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The signed-in accounts, oldest first, kept in SharedPreferences.
 */
public class SsoAccountManager {
    private final Context context;

    private SsoAccountManager(Context context) {
        this.context = context;
    }

    public static SsoAccountManager getInstance(Context context) {
        return new SsoAccountManager(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umcsdk_accounts", Context.MODE_PRIVATE);
    }

    public synchronized List<SsoAccount> getAccounts() {
        List<SsoAccount> accounts = new ArrayList<SsoAccount>();
        try {
            // A missing key reads as an empty array. Because the catch sits outside the loop, a
            // JSONException stops the read at that entry and returns the accounts parsed before
            // it.
            JSONArray stored = new JSONArray(prefs().getString("accounts", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                accounts.add(new SsoAccount(stored.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    private void save(List<SsoAccount> accounts) {
        JSONArray stored = new JSONArray();
        for (SsoAccount account : accounts) {
            stored.put(account.toJson());
        }
        // commit writes to disk before it returns, and its boolean result is ignored.
        prefs().edit().putString("accounts", stored.toString()).commit();
    }

    public List<SsoAccount> getAccountsByPackageName(String packageName) {
        List<SsoAccount> found = new ArrayList<SsoAccount>();
        for (SsoAccount account : getAccounts()) {
            // The match is exact and case-sensitive, and the result keeps storage order, oldest
            // first.
            if (account.getPackageName().equals(packageName)) {
                found.add(account);
            }
        }
        return found;
    }

    /** The last account signed in, or null. */
    public SsoAccount getCurrentAccount() {
        List<SsoAccount> accounts = getAccounts();
        // With accounts [A, B, C], index size minus one is 2, which gives C, the account added
        // last.
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    /** Stores the account as the current one, in place of an older sign-in of the same account. */
    public synchronized void addAccount(SsoAccount account) {
        List<SsoAccount> accounts = getAccounts();
        // Removing first keeps one entry per account id. Re-adding B to [A, B, C] gives [A, C, B],
        // so B becomes the current account.
        removeFrom(accounts, account.getAccountId());
        accounts.add(account);
        save(accounts);
    }

    private static void removeFrom(List<SsoAccount> accounts, String accountId) {
        // Walking backwards lets remove(i) shift the later items without skipping any, and it
        // drops every entry with the id, not just the first.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getAccountId().equals(accountId)) {
                accounts.remove(i);
            }
        }
    }

    public synchronized void removeAccount(String accountId) {
        List<SsoAccount> accounts = getAccounts();
        removeFrom(accounts, accountId);
        save(accounts);
    }

    public synchronized void removeAll() {
        // Writes an empty array instead of deleting the key; getAccounts reads both cases the same
        // way.
        save(new ArrayList<SsoAccount>());
    }

    /** Answers the account's stored user data, in the callback's order. */
    public void loadUserData(SsoAccount account, CallbackGetAccountUserData callback) {
        // Always reports success with code "000" and an empty error message, and makes no network
        // call.
        callback.onCallback(true, "000", "", account.get("msisdn"), account.get("sessionid"), account.get("authtoken"),
                account.get("sptoken"), account.get("rskey"), account.get("rstime"), account.get("cauthtoken"),
                account.get("unisdk_api2"));
    }
}
