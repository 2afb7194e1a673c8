package myobfuscated;

import android.content.Context;
import android.widget.Toast;

/** VIP purchase from a chat keyword. No payment service is served: it answers unpaid. */
public class VipPurchaseHelper {
	private final Context context;

	public VipPurchaseHelper(Context context, String vipAccount, String vipProId, String phone, String chatId) {
		this.context = context;
	}

	/** Starts the purchase; returns false (unpaid). */
	public boolean start() {
		Toast.makeText(context, "未支付", Toast.LENGTH_SHORT).show();
		return false;
	}
}
