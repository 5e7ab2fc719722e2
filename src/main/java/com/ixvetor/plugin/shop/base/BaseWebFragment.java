/*
 * Fragment hosting a WebView that loads the URL given to newInstance and bridges the page to
 * native code. Links on the same host as that URL stay in the WebView, and other links are handed
 * to an outside app. Page scripts call the WxWebAppPay and WebApp bridge objects, which forward to
 * the OnGoPayListener set by the host. The host reports back through onAppPayReturn or
 * onAppShareReturn, which run JavaScript functions in the page. File inputs open a system chooser,
 * and onActivityResult returns the picked file to the page's callback.
 */
package com.ixvetor.plugin.shop.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixvetor.plugin.shop.R;

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebFragment extends Fragment {

	protected WebView mWebView;
	protected ProgressBar mProgress;
	protected String loadUrl;
	private ViewGroup contentView;

	private static final int REQUEST_CODE_GET_LOCAL_FILE = 1;

	private ValueCallback<Uri> uploadFile;

	/**
	 * Set through setOnGoPayListener; while it is null, every bridge call from the page is dropped
	 * silently.
	 */
	OnGoPayListener listenner;

	/**
	 * Stores the URL in the argument bundle so it survives fragment re-creation; onCreate reads it
	 * back into loadUrl before the view is built.
	 */
	public static BaseWebFragment newInstance(String loadUrl) {

		BaseWebFragment f = new BaseWebFragment();

		Bundle bundle = new Bundle();
		bundle.putString("loadUrl", loadUrl);
		f.setArguments(bundle);

		return f;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			loadUrl = bundle.getString("loadUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle savedInstanceState) {

		View view = layoutInflater.inflate(R.layout.base_fragment_webview, viewGroup,
				false);

		mProgress = (ProgressBar) view.findViewById(R.id.top_progress);
		mWebView = (WebView) view.findViewById(R.id.webView);

		contentView = (ViewGroup) view.findViewById(R.id.content_view);

		this.iniWebViewSet(layoutInflater);

		return view;
	}

	private void iniWebViewSet(LayoutInflater layoutInflater) {

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		BaseWebFragment.removeJavascriptInterface(mWebView);

		settings.setDomStorageEnabled(true);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		settings.setAppCacheMaxSize(4 * 1024 * 1024);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		settings.setSupportZoom(false);
		setDisplayZoomControls(settings);

		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is made visible on each update and hidden only at 100: for example, 30
				// and then 80 keep it shown, and 100 hides it until the next load reports
				// progress.
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setProgress(progress);

				if (progress == 100) {
					mProgress.setVisibility(View.GONE);
				}
			}

			// Each overload funnels into chooseFile, passing null for the accept type or title it
			// lacks.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				chooseFile(valueCallback, null, null);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType) {
				chooseFile(valueCallback, acceptType, null);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback,
					String acceptType, String title) {
				chooseFile(valueCallback, acceptType, title);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// Only hosts are compared, so any path on loadUrl's host stays inside the WebView
				// by returning false; a null host on both sides also counts as equal under
				// TextUtils.equals.
				if (TextUtils.equals(Uri.parse(urlNewString).getHost(), Uri.parse(loadUrl).getHost())) {
					return false;
				}
				/* 其他网站交给浏览器打开，其脚本不能调用支付与分享接口 */
				try {
					// After this the method returns true, handing the link to another app; if no
					// app can handle it, the exception is printed and the link is still consumed.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString)));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return true;
			}
		});

		// The second argument is the global name page scripts use, for example
		// WxWebAppPay.GoPay(json); renaming it breaks those calls in the page.
		mWebView.addJavascriptInterface(new JSWebViewOpay(), "WxWebAppPay");
		mWebView.addJavascriptInterface(new JSWebApp(), "WebApp");

		this.refreshWebView();

	}

	public class JSWebViewOpay {

		@JavascriptInterface
		public void GoPay(String appPayJson) {
			if (listenner != null) {
				listenner.OnGoPay(appPayJson);
			}
		}

		@JavascriptInterface
		public void goAlipayPay(String appPayJson) {
			if (listenner != null) {
				listenner.goAlipayPay(appPayJson);
			}
		}
	}

	public class JSWebApp {
		@JavascriptInterface
		public void share(String shareJson) {
			if (listenner != null) {
				listenner.share(shareJson);
			}
		}

	}

	/**
	 * 设置JS支付监听
	 * 
	 * @param listenner
	 */
	public void setOnGoPayListener(OnGoPayListener listenner) {
		this.listenner = listenner;
	}

	/**
	 * 支付监听
	 */
	public interface OnGoPayListener {
		void OnGoPay(String APP_Pay_JSON);

		void goAlipayPay(String payInfo);

		void share(String shareJson);
	}

	/**
	 * Removes these named interfaces only on API levels from HONEYCOMB up to, but not including,
	 * JELLY_BEAN_MR1; on other levels it does nothing.
	 */
	public static final void removeJavascriptInterface(WebView webView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setDisplayZoomControls(WebSettings webSettings) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
	}

	protected void refreshWebView() {
		mWebView.loadUrl(loadUrl);
	}

	/**
	 * The order number is placed between single quotes in a javascript: URL, so the page must
	 * define a global AppPayOK function to receive it.
	 */
	public void onAppPayReturn(String OrderNO) {
		mWebView.loadUrl("javascript:AppPayOK('" + OrderNO + "')");
	}

	public void onAppShareReturn(String vFlag, int vType) {
		mWebView.loadUrl("javascript:AppShareReturn('" + vFlag + "','" + vType + "')");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			contentView.removeView(mWebView); // 先从父容器中remove webview
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			// 会关闭程序
			getActivity().finish();
		}
	}

	/**
	 * 选择文件
	 * 
	 * @param valueCallback
	 * @param acceptType
	 * @param title
	 */
	private void chooseFile(ValueCallback<Uri> valueCallback, String acceptType,
			String title) {
		/* 调用系统的文件管理器 */
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		/* 过滤文件类型 */
		intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
		/* 临时存储要上传的文件 */
		uploadFile = valueCallback;
		// Only one pending callback is held in uploadFile; a newer chooser request replaces it.
		try {
			/* 回调结果 */
			startActivityForResult(Intent.createChooser(intent, title),
					REQUEST_CODE_GET_LOCAL_FILE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or missing data delivers null; the callback is then cleared, so each
		// request is answered at most once.
		if (requestCode == REQUEST_CODE_GET_LOCAL_FILE) {
			/* 选择文件回调 */
			Uri result = resultCode == Activity.RESULT_OK && data != null ? data
					.getData() : null;
			if (uploadFile != null) {
				uploadFile.onReceiveValue(result);
				uploadFile = null;
			}
		}
	}
}
