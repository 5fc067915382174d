/*
 * Hosts the app's page fragments in one container and routes URLs among them. On creation it may
 * show a notification dialog, registers URL recognizers with a TransactionalFragmentManager, opens
 * the saved main gate page and then any deep-link "url" query parameter. URLs from pages, intents
 * and dialogs are matched to a factory whose fragment the ViewTransactionManager pushes, and URLs
 * no recognizer accepts go to other apps through callExternalApp. Most navigation is posted to a
 * main-looper Handler so it runs on the UI thread after the caller returns. Back presses go first
 * to web history, then to a return URL, then to the fragment back stack, with a double press to
 * exit on gate pages.
 */
package com.alrazo.android.app.views.activities.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.factories.AccountFragmentFactory;
import com.alrazo.android.app.factories.GenerousWebFragmentFactory;
import com.alrazo.android.app.factories.HomeFragmentFactory;
import com.alrazo.android.app.factories.OfficeFragmentFactory;
import com.alrazo.android.app.factories.PopupPageFragmentFactory;
import com.alrazo.android.app.factories.SettingsFragmentFactory;
import com.alrazo.android.app.factories.ShopFragmentFactory;
import com.alrazo.android.app.factories.SubPageFragmentFactory;
import com.alrazo.android.app.interfaces.FragmentTransactionManager;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.managers.TransactionalFragmentManager;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.AccountPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.HomePageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.OfficePageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.PopupPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.ShopPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SimpleUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SubPageUrlRecognizer;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.debug.DebugSettingsActivity;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;
import com.alrazo.android.app.views.fragments.webview.GenerousWebViewFragment;
import com.alrazo.android.app.views.fragments.webview.WebViewFragment;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements NavigationManager {
	public static final String GOOGLE_PLAY_STORE_PREFIX =   "market://details?id=";
	public static final String INTENT_PROTOCOL_INTENT = "#Intent;package=";
	public static final String INTENT_PROTOCOL_END = ";end;";

	/**
	 * Static handle to the latest instance, set in onCreate and cleared in onDestroy, so
	 * getInstance returns null before creation and after destruction.
	 */
	private static MainActivity mActivity;
	private final FragmentTransactionManager viewTransactionManager;
	private final TransactionalFragmentManager fragmentManager;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread, in posting order, after the
	 * current callback returns.
	 */
	private final Handler mHandler;
	/**
	 * These two factories sit outside the recognizer chain and are used directly by showSettings
	 * and openPopupWindow; both stay null until registerFragments runs in onCreate.
	 */
	private SettingsFragmentFactory settingsFragmentFactory;
	private GenerousWebFragmentFactory genwebFragmentFactory;
	/**
	 * True for 2000 ms after a back press on a gate page; a second press inside that window
	 * finishes the activity.
	 */
	private boolean isPressDoubleBackToExit;

	public MainActivity() {
		viewTransactionManager = new ViewTransactionManager(getSupportFragmentManager(), R.id.container);
		fragmentManager = new TransactionalFragmentManager();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainview);

		mActivity = this;

		// Check for Push Notification
		checkForPushNotification();
		// Recognizers must be registered before the gate URL below is resolved, because that
		// lookup goes through fragmentManager.
		registerFragments();

		// The first page appears without animation; animation is switched on later, either by the
		// deep-link runnable or by the system-settings check at the end.
		viewTransactionManager.setAnimationEnabled(false);
		int gateIndex = PreferenceUtil.instance(this).getMainGateIndex();
		viewTransactionManager.go(fragmentManager.getFragmentFactoryFor(getMainGateUrl(gateIndex)).create());

		Uri uri = getIntent().getData();
		if (uri != null) {
			Log.d("Alrazo", "## scheme: " + uri.getScheme());
			Log.d("Alrazo", "## host: " + uri.getHost());

			final String url = uri.getQueryParameter("url");
			Log.d("Alrazo", "## query url: " + url);
			if (url != null) {
				final TransactionalFragmentFactory factory = fragmentManager.getFragmentFactoryFor(url);
				if (factory != null) {
					// Posted so the deep-link page is created and pushed after onCreate returns,
					// on top of the gate page opened above.
					mHandler.post(new Runnable() {
						@Override public void run() {
							TransactionalFragment fragment = factory.create();
							if (fragment instanceof WebviewContainer) {
								((WebviewContainer) fragment).loadUrl(url);
							}
							viewTransactionManager.go(fragment);
							viewTransactionManager.setAnimationEnabled(true);
						}
					});
					// Returning here skips the system animation check, so after a deep link
					// animations are on whatever the device settings say.
					return;
				}
			}
		}

		// Animation stays on if a setting is missing, and goes off when any of the three system
		// scales is 0, for example when the animator duration scale is turned off.
		boolean animationEnabled = true;
		try {
			boolean animatorEnabled = (Settings.System.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE) > 0);
			boolean transitionEnabled = (Settings.System.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE) > 0);
			boolean windowEnabled = (Settings.System.getFloat(getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE) > 0);
			animationEnabled = animatorEnabled && transitionEnabled && windowEnabled;
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		viewTransactionManager.setAnimationEnabled(animationEnabled);
	}

	public static MainActivity getInstance() {
		return mActivity;
	}

	/**
	 * A "notification" extra is shown in a dialog. If a non-empty "link" extra is also present, OK
	 * hands it to the current page through requestNavigateLinkUrl and a Cancel button is added;
	 * otherwise OK only dismisses.
	 */
	private void checkForPushNotification() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("notification")) {
					String message = extras.getString("notification");

					if (message != null) {
						AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(this, getString(R.string.app_name), message);
						final String strUrl = extras.getString("link");

						builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (strUrl != null && !strUrl.isEmpty()) {
									requestNavigateLinkUrl(strUrl);
								}
								dialog.dismiss();
							}
						});
						if (strUrl != null && !strUrl.isEmpty()) {
							builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
						}
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		}
	}

	// Builds the URL of the selected main gate (1 = office, 2 = shop, otherwise home)
	private String getMainGateUrl(int gateIndex) {
		String mainGateUrl = Consts.URL_ALRAZO_DOMAIN();

		if (gateIndex == 2) {
			mainGateUrl = Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(this).getRegion());
		}
		else if (gateIndex == 1) {
			mainGateUrl = Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(this).getRegion());
		}

		final Pattern urlPattern = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$");
		final Matcher matcher = urlPattern.matcher(mainGateUrl);

		// Append the app language for pages on the Alrazo domain.
		if (matcher.matches() && matcher.group(2).contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
			String locale = PreferenceUtil.instance(this).getLocale().toLowerCase();
			if (!mainGateUrl.contains("?")) {
				mainGateUrl = mainGateUrl + "?navLang=" + locale;
			} else {
				mainGateUrl = mainGateUrl + "&navLang=" + locale;
			}
		}

		Log.e("MainActivity",mainGateUrl + " " + gateIndex);

		return mainGateUrl;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null) {
			Log.d("Alrazo", "## scheme: " + uri.getScheme());
			Log.d("Alrazo", "## host: " + uri.getHost());

			final String url = uri.getQueryParameter("url");
			Log.d("Alrazo", "## query url: " + url);
			if (url != null) {
				loadNewUrl(url);
			}
		}
		else if (intent.getExtras() != null) {
			String linkUrl = intent.getExtras().getString("link");
			if (linkUrl != null) {
				requestNavigateLinkUrl(linkUrl);
			}
		}
	}

	/**
	 * A URL with no matching recognizer is ignored. If the current and the new fragment are both
	 * GenerousWebViewFragment, the current web view loads the URL and nothing is pushed. If the
	 * new fragment equals the current one it only loads the URL. Otherwise it loads the URL and is
	 * pushed.
	 */
	public void loadNewUrl(final String url) {
		TransactionalFragmentFactory factory = fragmentManager.getFragmentFactoryFor(url);
		if (factory != null) {
			TransactionalFragment fragment = factory.create();
			WebviewContainer webviewContainer = getCurrentWebview();
			if (webviewContainer != null && webviewContainer instanceof GenerousWebViewFragment && fragment instanceof GenerousWebViewFragment) {
				webviewContainer.loadUrl(url);
				return;
			}
			else if (!fragment.equals(webviewContainer)){
				if (fragment instanceof WebviewContainer) {
					((WebviewContainer) fragment).loadUrl(url);
				}
				viewTransactionManager.go(fragment);
			}
			else {
				if (fragment instanceof WebviewContainer) {
					((WebviewContainer) fragment).loadUrl(url);
				}
			}
		}
	}

	public void requestNavigateLinkUrl(String url) {
		try {
			Log.e("MainActivity","requestNavigateLinkUrl = " + url);
			String jsCode = "window.onNavigateLinkUrlResponse(\"" + WebViewFragment.quoted(url, '"') + "\")";

			WebviewContainer webviewContainer = getCurrentWebview();
			if (webviewContainer != null) {
				webviewContainer.loadUrl("javascript:" + jsCode);
			}
		} catch (Exception e) {
			Log.e("Alrazo", e.getMessage());
		}
	}

	/**
	 * Recognizers are registered in this order; SimpleUrlRecognizer, backed by its own
	 * HomeFragmentFactory, is added last.
	 */
	private void registerFragments() {
		fragmentManager.register(new AccountPageUrlRecognizer(new AccountFragmentFactory(this)));
		fragmentManager.register(new PopupPageUrlRecognizer(new PopupPageFragmentFactory(this)));
		fragmentManager.register(new OfficePageUrlRecognizer(new OfficeFragmentFactory(this)));
		fragmentManager.register(new ShopPageUrlRecognizer(new ShopFragmentFactory(this)));
		fragmentManager.register(new HomePageUrlRecognizer(new HomeFragmentFactory(this)));
		fragmentManager.register(new SubPageUrlRecognizer(new SubPageFragmentFactory(this)));
		fragmentManager.register(new SimpleUrlRecognizer(new HomeFragmentFactory(this)));

		settingsFragmentFactory = new SettingsFragmentFactory(this);
		genwebFragmentFactory = new GenerousWebFragmentFactory(this);
	}

	private WebviewContainer getCurrentWebview() {
		TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();
		// Null when the top fragment is not a web view container, including when there is no
		// fragment.
		return (fragment instanceof WebviewContainer) ? (WebviewContainer) fragment : null;
	}

	@Override
	public void handleBackKey() {
		// Deferred to the main looper so this can be called from any thread and processBackKey
		// still runs on the UI thread.
		mHandler.post(() -> processBackKey());
	}

	private void processBackKey() {
		// A press during a transition is dropped, not queued.
		if (ViewTransactionManager.IsAnimating) return;

		WebviewContainer webviewContainer = getCurrentWebview();
		if (webviewContainer != null && webviewContainer.canGoBack()) {
			webviewContainer.goBack();
		}
		else {
			TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();
			if (fragment instanceof WebviewContainer) {
				WebviewContainer container = (WebviewContainer) fragment;
				// A return URL, set through openPopupWindow, is opened once via findTakerFor and
				// then cleared, so the next back press falls through to the gate or back-stack
				// logic.
				String url = container.getReturnUrl();
				if (url != null && !"".equals(url)) {
					findTakerFor(url); // Go to the return URL instead of popping the back stack.
					container.setReturnUrl(null);
					return;
				}
			}

			// On a gate page the first press shows a toast and arms the flag, and a second press
			// within 2000 ms finishes; any other page pops the back stack.
			if (fragment.getViewType() == ViewTypes.GATE) {
				if (isPressDoubleBackToExit) {
					finish();
				}
				isPressDoubleBackToExit = true;
				Toast.makeText(this, R.string.common_msg_exit, Toast.LENGTH_SHORT).show();

				// new Handler() binds to the calling thread's looper, which is the main thread
				// here because processBackKey runs from mHandler or onKeyDown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isPressDoubleBackToExit = false;
					}
				}, 2000);
			}
			else {
				popBackStackIfPossible();
			}
		}
	}

	/**
	 * Always returns true, so onKeyDown consumes every back key. Pages whose URL starts with
	 * either domain constant get the key through the container's handleBackKey, other web pages go
	 * through processBackKey, and screens without a web view only pop the back stack.
	 */
	protected boolean onBackKeyPressed() {
		if (ViewTransactionManager.IsAnimating) return true;
		WebviewContainer webviewContainer = getCurrentWebview();
		if (webviewContainer != null) {
			// Pages on the Alrazo domain handle the back key themselves.
			String url = webviewContainer.getUrl();
			if (url != null && (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN))) {
				webviewContainer.handleBackKey();
			}
			else {
				processBackKey();
			}
		}
		else {
			popBackStackIfPossible();
		}

		return true;
	}

	private void popBackStackIfPossible() {
		// Pops only when the support fragment manager holds an entry, so the root page is never
		// removed; the leaving fragment is disposed before the pop.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();
			if (fragment != null) {
				fragment.Dispose();
			}
			viewTransactionManager.popBackStack();
		}
	}

	@Override
	public void popBackStack() {
		viewTransactionManager.popBackStack();
	}

	private void loadUrl(String url) {
		WebviewContainer webviewContainer = getCurrentWebview();
		if (webviewContainer != null) {
			webviewContainer.loadUrl(url);
		}
	}

	private void goToDebugSettingsActivity(){
		// Request code 1; onActivityResult only defers to the superclass.
		startActivityForResult(new Intent(this, DebugSettingsActivity.class), 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackKeyPressed()) {
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void findTakerFor(final String url) {
		Log.d("Alrazo", "findTakerFor() called...: " + url);
		mHandler.post(new Runnable() {
			@Override public void run() {
				try {
					// Round trip through UTF-8 bytes; for well-formed text the result equals url.
					String urlString = new String(url.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);

					// canHandle posts the fragment push itself and returns at once, so the only
					// work left here is the external-app fallback when no recognizer matches.
					if (!canHandle(urlString)) {
						callExternalApp(urlString);
					}
				}
				catch (Exception e) {
					Log.i("Alrazo", e.getMessage());
				}
			}
		});
	}

	@Override
	public boolean callExternalApp(String target) {
		boolean result = false;

		try {
			Intent intent;
			try {
				// Every target is parsed with URI_INTENT_SCHEME, so a non-intent URL that fails to
				// parse also makes the method return false.
				intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
				Log.e("Alrazo", String.valueOf(intent.getScheme()));
				Log.e("Alrazo", String.valueOf(intent.getDataString()));
			}
			catch (URISyntaxException e) {
				Log.e("Alrazo", e.getMessage());
				return result;
			}

			try {
				// An intent: URI that resolves to an activity is started with the browsable
				// category and no explicit component, and the method returns what
				// startActivityIfNeeded returns for request code -1.
				if (target.startsWith("intent")) {
					if (getPackageManager().resolveActivity(intent, 0) != null) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						try {
							return startActivityIfNeeded(intent, -1);
						}
						catch (ActivityNotFoundException ex) {
							Log.e("Alrazo", ex.getMessage());
							return result;
						}
					} else {
						String packageName = intent.getPackage();
						if (packageName == null) { return result; }

						// Redirect to Google Play Store
						try {
							Intent goMarket = new Intent(Intent.ACTION_VIEW);
							goMarket.setData(Uri.parse("market://search?q=" + packageName));
							startActivity(goMarket);
						}
						catch (ActivityNotFoundException e) {
							Intent goStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
							goStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(goStore);
						}
					}
				}
				else {
					// Any other scheme, such as tel: or https:, is opened with ACTION_VIEW.
					Uri targetUri = Uri.parse(target);
					Intent serviceIntent = new Intent(Intent.ACTION_VIEW, targetUri);
					startActivity(serviceIntent);
				}

				// Reached once a store redirect or a view intent has started; an
				// ActivityNotFoundException from either leaves result false.
				result = true;
			}
			catch (ActivityNotFoundException ex) {
				Log.e("Alrazo", ex.getMessage());
			}
		}
		catch (Exception e) {
			Log.e("Alrazo", e.getMessage());
		}

		return result;
	}

	@Override
	public TransactionalFragmentFactory getFragmentFactoryFor(String url) {
		return fragmentManager.getFragmentFactoryFor(url);
	}

	@Override
	public void handle(final String url, final TransactionalFragmentFactory factory) {
		mHandler.post(new Runnable() {
			@Override public void run() {
				TransactionalFragment fragment = factory.create();
				if (fragment instanceof WebviewContainer) {
					((WebviewContainer) fragment).loadUrl(url);
				}
				viewTransactionManager.go(fragment);
			}
		});
	}

	@Override
	public void handle(final String url, final TransactionalFragment fragment) {
		mHandler.post(new Runnable() {
			@Override public void run() {
				if (fragment instanceof WebviewContainer) {
					((WebviewContainer) fragment).loadUrl(url);
				}
				viewTransactionManager.go(fragment);
			}
		});
	}

	/**
	 * Returns whether a recognizer matched; the matching fragment is created and pushed later on
	 * the main looper, not before this returns.
	 */
	private boolean canHandle(final String url) {
		final TransactionalFragmentFactory factory = fragmentManager.getFragmentFactoryFor(url);
		boolean result = (factory != null);

		if (result) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					TransactionalFragment fragment = factory.create();
					if (fragment instanceof WebviewContainer) {
						((WebviewContainer) fragment).loadUrl(url);
					}
					viewTransactionManager.go(fragment);
				}
			});
		}

		return result;
	}

	@Override
	public void showSettings() {
		mHandler.post(new Runnable() {
			@Override public void run() {
				viewTransactionManager.go(settingsFragmentFactory.create());
			}
		});
	}

	@Override
	public void openPopupWindow(final String title, final String url, final String returnUrl) {
		mHandler.post(new Runnable() {
			@Override public void run() {
				TransactionalFragment fragment = genwebFragmentFactory.create();
				if (fragment instanceof WebviewContainer) {
					WebviewContainer container = (WebviewContainer) fragment;
					container.loadUrl(url);
					container.setReturnUrl(returnUrl);
					container.setTitleForPopupWindow(title);
				}
				viewTransactionManager.go(fragment);
			}
		});
	}

	@Override
	public void checkForPendingFragment() {
		mHandler.post(new Runnable() {
			@Override public void run() {
				viewTransactionManager.checkForPendingFragment();
			}
		});
	}

	@Override
	public void tryToOpen(final String url) {
		// A null url is ignored; unlike findTakerFor, no recognizer is consulted and the URL
		// always goes to callExternalApp.
		if (url == null) return;
		mHandler.post(() -> {
			try {
				String urlString = new String(url.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
				callExternalApp(urlString);
			}
			catch (Exception e) {
				Log.i("Alrazo", e.getMessage());
			}
		});
	}

	@Override
	public void onCloseApp() {
		// Finishes every activity in this task's affinity, then System.exit(0) ends the process.
		ActivityCompat.finishAffinity(this);
		System.exit(0);
	}

	@Override
	public void onSaveAppUsageAgreement() {
		PreferenceUtil.instance(this).putHasUsageAgreement(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have set mActivity in its own onCreate, so only a reference
		// to this instance is cleared.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void resetFragments() {
		fragmentManager.resetFragments();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void callOpenQrCamera() {
		// Uses the static instance as context; the result arrives under
		// WebViewFragment.QR_REQUEST_CODE.
		startActivityForResult(new Intent(mActivity, ScanQrActivity.class), WebViewFragment.QR_REQUEST_CODE);
	}
}
