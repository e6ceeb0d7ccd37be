package app.account2;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.evrinex.sdk.controller.service.account.AccountService;

import app.account.AppHelper;
import app.res.ResourceIds2;
import app.res.SessionManager;
import app.service.ResultCallback;
import app.ui.validation.InputValidator;

import java.util.concurrent.CountDownLatch;

@SuppressLint("MissingPermission")
public class StorageAuthenticator extends AbstractAccountAuthenticator {
	public final SessionManager session;
	public final String className = StorageAuthenticator.class.getName();
	public final Context context;


	public StorageAuthenticator(Context context) {
		super(context);
		this.context = context;
		Application application = (Application) this.context.getApplicationContext();
		this.session = SessionManager.getInstance();
	}

	/**
	 * Credential updating
	 *
	 * @param response
	 * @param account
	 * @param authTokenType
	 * @param options
	 * @return Bundle
	 */
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}

		final Bundle result = new Bundle();
		final Intent intent = buildAuthenticatorIntent(options, response, authTokenType);
		if (intent == null) {
			result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
			return result;
		}
		intent.putExtra("ARG_ACCOUNT_NAME", account.name);
		intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", true);

		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	/**
	 * Handle new account creation (when adding a new account on the device).
	 * Only one account of this type is allowed.
	 *
	 * @param response
	 * @param accountType
	 * @param authTokenType
	 * @param requiredFeatures
	 * @param options
	 * @return Bundle
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {

		final Bundle result = new Bundle();

		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(session.config.accountType);
		if (accounts.length > 0) {
			new StringBuilder("addAccount. Not adding account. Number of accounts: ")
					.append(am.getAccountsByType(session.config.accountType).length).toString();
			result.putInt(AccountManager.KEY_ERROR_CODE,0);
			result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(ResourceIds2.authenticator_one_account_allowed));

			return result;
		} else {
			final Intent intent = buildAuthenticatorIntent(options, response, authTokenType);
			if (intent == null) {
				result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
				return result;
			}
			intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", true);

			result.putParcelable(AccountManager.KEY_INTENT, intent);

			return result;
		}

	}

	/**
	 * @param response
	 * @param account
	 * @return Bundle
	 */
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String account) {
		return null;
	}

	/**
	 *
	 * Builds the intent for the authenticator activity named in the options.
	 *
	 * @param options
	 * @return Intent, or null if no activity is named or it can't be found
	 */
	public final Intent buildAuthenticatorIntent(Bundle options, final AccountAuthenticatorResponse response, final String authTokenType) {

		if (options != null && options.containsKey("ACCOUNT_AUTHENTICATOR_ACTIVITY")) {
			if (options.getInt(AccountManager.KEY_CALLER_UID, Process.myUid()) != Process.myUid()) {
				return null;
			}
			try {
				Class<?> cls = Class.forName(options.getString("ACCOUNT_AUTHENTICATOR_ACTIVITY"));
				Intent intent = new Intent(context, cls);

				intent.putExtra("ARG_IS_ADDING_NEW_ACCOUNT", false);
				intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
				intent.putExtra("ARG_AUTH_TYPE", authTokenType);
				intent.putExtras(options);

				return intent;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * @param response
	 * @param account
	 * @param options
	 * @return Bundle
	 */
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	/**
	 * Returns the auth token
	 *
	 * @param response
	 * @param account
	 * @param authTokenType
	 * @param options
	 * @return Bundle
	 */
	@Override
	public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		final AccountManager am = AccountManager.get(context);

		// Held in an array so the callback can update it
		final String[] token = {am.peekAuthToken(account, authTokenType)};

		if (TextUtils.isEmpty(token[0])) {
			String password = am.getPassword(account);
			if (password != null) {
				InputValidator inputValidator = new InputValidator(context.getResources(), account.name, password, null, null);
				Intent resultIntent = AccountService.createAddAccountIntent(context, inputValidator, false);
				// The reply comes on the main thread; this binder thread waits for it before reading the token.
				final CountDownLatch replied = new CountDownLatch(1);
				AppHelper.sendWithCallback(context, resultIntent, new ResultCallback() {
					@Override
					public void onFailure(int resultCode, String resultData) {
						replied.countDown();
					}

					@Override
					public void onSuccess(Bundle resultData) {
						token[0] = am.peekAuthToken(account, authTokenType);
						replied.countDown();
					}
				});
				try {
					replied.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}


		// If we get an authToken - we return it
		if (!TextUtils.isEmpty(token[0])) {
			final Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, token[0]);
			return result;
		}

		// No token - return an intent for the authenticator activity named in the options, if any
		if (options != null && options.containsKey("ACCOUNT_AUTHENTICATOR_ACTIVITY")
				&& options.getInt(AccountManager.KEY_CALLER_UID, Process.myUid()) == Process.myUid()) {
			Intent intent;
			try {
				intent = new Intent(context, Class.forName(options.getString("ACCOUNT_AUTHENTICATOR_ACTIVITY")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			intent.putExtra("ARG_ACCOUNT_TYPE", account.type);
			intent.putExtra("ARG_AUTH_TYPE", authTokenType);
			intent.putExtra("ARG_ACCOUNT_NAME", account.name);

			final Bundle bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
			return bundle;
		}

		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		return null;
	}

	/**
	 * @param authTokenType
	 * @return
	 */
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

}
