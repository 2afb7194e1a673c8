// Stand-in for UnionPay's PayActivity: no payment is made; it finishes at once as failed
// (RESULT_CANCELED, pay_result "fail").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "fail"));
		finish();
	}
}
