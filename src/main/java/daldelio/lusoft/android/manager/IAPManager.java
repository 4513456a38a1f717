/*
 * Wraps the billing client for one activity. The constructor opens a connection, and a successful
 * setup queries in-app and subscription product details into one shared list that purchase
 * requests search by product id. Purchase results arrive in onPurchasesUpdated, where each
 * purchase's JSON is checked against its RSA signature using the public key that isIAB loads from
 * an asset. Verified purchases are consumed and reported as successes; the rest are reported as
 * failures. isIAB must run before purchases complete, because verification returns false while the
 * key is unset, and every outcome reaches the caller only through the optional OnResultListener.
 */
package daldelio.lusoft.android.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import daldelio.lusoft.android.util.Util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IAPManager implements PurchasesUpdatedListener
{
	final String TAG = "IN-APP-BILLING";
	/**
	 * Base64 public key stored by isIAB; being static, one load serves every instance and the
	 * static verifyPurchase.
	 */
	private static String m_publicKey;
	Activity mActivity;

	/**
	 * Callbacks for connection, catalogue and purchase outcomes; each call site checks for a null
	 * listener first, so events with no listener set are dropped.
	 */
	public interface OnResultListener
	{
		public void onPrepare(boolean bSetup, String errorMsg);

		public void onConnectState(int err);

		public void onBillingResult(boolean bResult, String errorMsg);

		public void onBillingSuccessResult(boolean bResult, String code, String orderId);
	}

	protected OnResultListener mListener;

	public void setOnResultListener(OnResultListener listener)
	{
		mListener = listener;
	}

	BillingClient mBillingClient;

	ConsumeResponseListener mConsumeResponseListener;

	public enum connectStatusTypes
	{
		WAITING, CONNECTED, FAIL, DISCONNECTED
	}

	/**
	 * Changed only by the connection callbacks; it stays WAITING until setup reports back.
	 */
	public connectStatusTypes connectStatus = connectStatusTypes.WAITING;

	public IAPManager(Activity activity)
	{
		mActivity = activity;

		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

		// Setup is asynchronous, so the product query is issued from inside the callback and only
		// after an OK response, when the client is connected.
		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(int billingResponseCode)
			{
				if (billingResponseCode == BillingClient.BillingResponse.OK)
				{
					connectStatus = connectStatusTypes.CONNECTED;
					getSkuDetailList();
				}
				else
					connectStatus = connectStatusTypes.FAIL;

				if (mListener != null)
					mListener.onConnectState(billingResponseCode);
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				connectStatus = connectStatusTypes.DISCONNECTED;
				// A disconnect is reported as -1 through the same callback that receives setup
				// response codes.
				if (mListener != null)
					mListener.onConnectState(-1);
			}
		});

		// Consume results are only logged; the listener has already been told of success before
		// consumption finishes.
		mConsumeResponseListener = new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(int responseCode, String code)
			{
				if (responseCode == BillingClient.BillingResponse.OK)
				{
					Util.log("상품 구매 " + code);

				}
				else
				{
					Util.log("상품 구매 실패 : " + responseCode + ", CODE:" + code);
				}
			}
		};
	}

	/**
	 * Returns true only when the asset parses as JSON with a non-empty PublicKey; a missing asset
	 * or a parse error is printed and yields false. As a side effect it stores the key that
	 * verifyPurchase needs.
	 */
	public static boolean isIAB(Context context)
	{
		boolean bResult = false;

		try
		{
			InputStream is = context.getAssets().open("iabinfo.json");

			int size = is.available();
			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			String json = new String(buffer);
			JSONObject myObject = new JSONObject(json);

			m_publicKey = myObject.optString("PublicKey");
			if (m_publicKey.length() > 0)
			{
				bResult = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return bResult;
	}

	/**
	 * Filled by both detail queries; buyIABItem searches it, so a purchase requested before the
	 * queries return finds no match.
	 */
	public List<SkuDetails> mSkuList = new ArrayList<>();

	public void getSkuDetailList()
	{
		// A fresh list, so a repeated call doesn't keep entries from an earlier query.
		mSkuList = new ArrayList<>();

		List<String> skuList = new ArrayList<>();
		skuList.add("daldelio.lusoft.android_4900");
		skuList.add("daldelio.lusoft.android_14000");
		skuList.add("daldelio.lusoft.android_26000");
		skuList.add("daldelio.lusoft.android_47000");
		skuList.add("daldelio.lusoft.android_11000");
		skuList.add("daldelio.lusoft.android_31000");
		skuList.add("daldelio.lusoft.android_59000");
		skuList.add("daldelio.lusoft.android_105000");

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		// Both queries run without waiting for each other and append to the same list; a failed
		// response code is only logged.
		mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailList)
			{
				if (responseCode != BillingClient.BillingResponse.OK)
				{
					Util.log("err : " + responseCode);
					return;
				}
				if (skuDetailList == null)
				{
					if (mListener != null)
						mListener.onPrepare(false, "상품 정보가 없음");
					return;
				}

				for (int i = 0; i < skuDetailList.size(); ++i)
				{
					SkuDetails skuDetails = skuDetailList.get(i);
					mSkuList.add(skuDetails);
				}
				Util.log("상품 갯수 : " + mSkuList.size());
			}
		});

		// 구독형
		params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
		// The same builder and id list are reused with the subscription type; only this callback
		// reports onPrepare(true), so readiness is signalled when this query succeeds, whether or
		// not the in-app query has returned.
		mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailList)
			{
				if (responseCode != BillingClient.BillingResponse.OK)
				{
					Util.log("err : " + responseCode);
					return;
				}
				if (skuDetailList == null)
				{
					if (mListener != null)
						mListener.onPrepare(false, "상품 정보가 없음");
					return;
				}

				for (int i = 0; i < skuDetailList.size(); ++i)
				{
					SkuDetails skuDetails = skuDetailList.get(i);
					mSkuList.add(skuDetails);
				}
				Util.log("상품 갯수 : " + mSkuList.size());

				if (mListener != null)
					mListener.onPrepare(true, null);
			}
		});

	}

	public List<SkuDetails> getSkuList()
	{
		return mSkuList;
	}

	/**
	 * Launches the billing flow for each cached entry whose id matches; an unknown id or an empty
	 * cache does nothing and notifies no listener.
	 */
	public void buyIABItem(String SKU)
	{
		for (SkuDetails skuDetail : getSkuList())
		{
			if (SKU.equals(skuDetail.getSku()))
			{
				BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail).build();
				mBillingClient.launchBillingFlow(mActivity, purchaseParams);
			}
		}
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purcaseList)
	{
		// OK with a null list fails this test and ends in the generic failure branch below.
		if (responseCode == BillingClient.BillingResponse.OK && purcaseList != null)
		{
			for (Purchase purchase : purcaseList)
			{
				Util.log("response data : " + purchase.getOriginalJson());

				// A purchase that fails the signature check is reported and skipped, so it is
				// neither consumed nor reported as a success.
				if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))
				{
					Util.log("상품 구매 서명 불일치 : " + purchase.getOrderId());
					if (mListener != null)
						mListener.onBillingResult(false, "결제 확인에 실패했습니다");
					continue;
				}

				// The purchase is consumed, and success is reported at once with the purchase
				// token as the code, without waiting for the consume result.
				mBillingClient.consumeAsync(purchase.getPurchaseToken(), mConsumeResponseListener);

				if (mListener != null)
					mListener.onBillingSuccessResult(true, purchase.getPurchaseToken(), purchase.getOrderId());
			}
		}
		else if (responseCode == BillingClient.BillingResponse.USER_CANCELED)
		{
			if (mListener != null)
				mListener.onBillingResult(false, "사용자 요청으로 결제가 취소되었습니다.");
		}
		else
		{
			if (mListener != null)
				mListener.onBillingResult(false, "결제가 취소되었습니다");
		}
	}

	/**
	 * Checks a SHA1withRSA signature over the UTF-8 bytes of the JSON; a missing key, data or
	 * signature, bad Base64 or a key that fails to parse all yield false rather than throwing.
	 */
	private static boolean verifyPurchase(String signedData, String signature)
	{
		if (m_publicKey == null || m_publicKey.length() == 0 || signedData == null || signature == null || signature.length() == 0)
			return false;

		try
		{
			byte[] decodedKey = Base64.decode(m_publicKey, Base64.DEFAULT);
			// The decoded key must be an X.509 SubjectPublicKeyInfo encoding, or generatePublic
			// throws and verification returns false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

}
